/*
 * The presenter sends the profile to the band, and only when the band reports success does it keep
 * the profile with the birthday and tell the view; any other status gives a toast. Results
 * arriving after destroy() are ignored.
 */
package com.evvinia.tonglianqianbao.band.ui.bind;

import android.app.Activity;

import com.caltevan.bsbandlib.callback.UserInfoSetListener;
import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.UserProfile;
import com.evvinia.tonglianqianbao.activity.base.AipApplication;
import com.evvinia.tonglianqianbao.band.service.BandManager;
import com.evvinia.tonglianqianbao.band.ui.base.BasePresenter;

/**
 * The user's profile on the band (sex, age, height, weight), set after binding. What the band
 * took is also kept in BandPreferences.
 */
public class UserInfoContract {

	public interface UserInfoView {
		void onUserInfoSaved();

		void showProgress();

		void showToast(String msg);

		Activity getActivity();
	}

	public static class UserInfoPresenter extends BasePresenter {
		private final UserInfoView view;
		private boolean checked;

		public UserInfoPresenter(UserInfoView view) {
			this.view = view;
		}

		public void saveUserInfo(final UserProfile userInfo, final String birthDay) {
			BandManager.getInstance(view.getActivity()).setUserInfo(userInfo, new UserInfoSetListener() {
				@Override
				public void onSetUserInfo(CommandStatus status) {
					if (destroyed) {
						return;
					}
					if (status == CommandStatus.CMD_STATUS_CMD_EXECUTE_SUCCEED) {
						// The profile is kept only after the band accepted it, so stored data
						// matches the band.
						com.evvinia.tonglianqianbao.band.ui.user.UserInfoContract.keep(view.getActivity(), userInfo, birthDay);
						view.onUserInfoSaved();
					} else {
						view.showToast("设置失败");
					}
				}
			});
		}

		/** The wallet user's phone number. */
		public String getPhone() {
			// Needs the application to be an AipApplication; another type fails the cast.
			return ((AipApplication) view.getActivity().getApplication()).constants.phoneNumber;
		}

		/**
		 * Only stores the flag.
		 */
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
