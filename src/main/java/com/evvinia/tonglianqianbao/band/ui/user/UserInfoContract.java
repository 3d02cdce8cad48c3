/*
 * The presenter starts from the profile last kept in BandPreferences. It then asks the band for
 * its current profile and shows whichever one it holds, with the stored nickname and the age as
 * text. The setters change the held profile in place. saveUserInfo writes it to the band and, only
 * when the band accepts it, keep stores it so that stored returns it next time. Band callbacks do
 * nothing once destroyed is set.
 */
package com.evvinia.tonglianqianbao.band.ui.user;

import android.app.Activity;

import com.caltevan.bsbandlib.callback.UserInfoListener;
import com.caltevan.bsbandlib.callback.UserInfoSetListener;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.UserProfile;
import com.evvinia.tonglianqianbao.band.service.BandManager;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;
import com.evvinia.tonglianqianbao.band.util.BandPreferences;

/**
 * The user screen: the profile the band holds (sex, age, height, weight), changed and written
 * back; what the band took is also kept in BandPreferences.
 */
public class UserInfoContract {

	public interface View2 {
		void showUserInfo(UserProfile userInfo, String cnyName, String age);

		void hideLoading();

		void showToast(String msg);

		Activity getActivity();
	}

	public static class Presenter extends BasePresenter {
		private final View2 view;
		private UserProfile profile;
		private String birthday;

		public Presenter(View2 view) {
			this.view = view;
			// Seeding from storage gives loadUserInfo a non-null profile to show even when the
			// band's answer fails.
			profile = stored(view.getActivity());
		}

		public void loadUserInfo() {
			BandManager.getInstance(view.getActivity()).getUserInfo(new UserInfoListener() {
				@Override
				public void onGetUserInfo(CommandStatus status, UserProfile userProfile) {
					if (destroyed) {
						return;
					}
					// On failure the held profile is shown unchanged; an age of 25 appears as
					// "25岁". Only this branch hides loading.
					if (status == CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED && userProfile != null) {
						profile = userProfile;
					} else {
						view.hideLoading();
					}
					BandPreferences prefs = BandPreferences.getInstance(view.getActivity());
					view.showUserInfo(profile, prefs.getString("user_nickname"), profile.getAge() + "岁");
				}
			});
		}

		public void setSex(int sex) {
			profile.setSex(sex);
		}

		public void setHeight(int height) {
			profile.setHeight(height);
		}

		public void setWeight(int weight) {
			profile.setWeight(weight);
		}

		public void setAge(int age) {
			profile.setAge(age);
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		/**
		 * The birthday reaches keep only when the band accepts the profile; a null birthday leaves
		 * the stored one as it was.
		 */
		public void saveUserInfo(final String birthday) {
			BandManager.getInstance(view.getActivity()).setUserInfo(profile, new UserInfoSetListener() {
				@Override
				public void onSetUserInfo(CommandStatus status) {
					if (destroyed) {
						return;
					}
					if (status == CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
						keep(view.getActivity(), profile, birthday);
						view.showToast("已保存");
					} else {
						view.showToast("保存失败");
					}
				}
			});
		}
	}

	/** Keeps the profile the band took (and the birthday, when given). */
	public static void keep(Activity activity, UserProfile profile, String birthday) {
		BandPreferences prefs = BandPreferences.getInstance(activity);
		// Each field is kept as a long to match the getLong reads in stored.
		prefs.putLong("user_sex", profile.getSex());
		prefs.putLong("user_age", profile.getAge());
		prefs.putLong("user_height", profile.getHeight());
		prefs.putLong("user_weight", profile.getWeight());
		if (birthday != null) {
			prefs.putString("user_birthday", birthday);
		}
	}

	/** The profile kept last (170 cm, 60 kg, 25, male before any). */
	static UserProfile stored(Activity activity) {
		BandPreferences prefs = BandPreferences.getInstance(activity);
		// Each key falls back on its own, so a missing weight alone gives 60. The longs are
		// narrowed back to int.
		return new UserProfile((int) prefs.getLong("user_height", 170), (int) prefs.getLong("user_weight", 60),
				(int) prefs.getLong("user_age", 25), (int) prefs.getLong("user_sex", 1), 60, 90);
	}
}
