package dalravex.idcard;

/**
 * Looks up a resource id by name in the R class of the given package; 0 when there is none.
 */
public class ResourceUtil {
    public static int getIdentifier(String packageName, String type, String name) {
        try {
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
