#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support AARs' classes onto the class path, then
# Debian's aapt makes R for the app, for the other R packages the code imports and for the AARs,
# and the resource APK (with src/main/assets) and test_config.properties that Robolectric reads.
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")/../.."
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(-S src/main/res)
packages=com.evvinia.bandresourceslibrary:com.minofen.finance
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar) dir="$target/aars/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then rm -rf "$dir"; mkdir -p "$dir"; unzip -o -q "$aar" -d "$dir"; fi
  case $name in
    monitor-*) unzip -o -q "$dir/classes.jar" -d "$target/test-classes" ;;
    *) [ ! -f "$dir/classes.jar" ] || unzip -o -q "$dir/classes.jar" -d "$target/classes"
       if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
         res+=(-S "$dir/res")
         packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
       fi ;;
  esac
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.evvinia.tonglianqianbao\n' \
  "$target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
