/*
 * Gives fragments shortcuts that forward progress display, confirm and alert dialogs, and the
 * action bar title to the hosting activity, which must be a BaseActivity. onRefreshClicked does
 * nothing here and is meant to be overridden by subclasses that reload their data.
 */
package taxi.city.citytaxiclient.fragments;

import android.support.v4.app.Fragment;

import com.crashlytics.android.Crashlytics;

import taxi.city.citytaxiclient.BaseActivity;
import taxi.city.citytaxiclient.interfaces.ConfirmCallback;

public class BaseFragment extends Fragment {

    public void showProgress(String msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showProgress(msg);
    }

    public void hideProgress() {
        // Unlike showProgress and setActionBarTitle, this forward and the two dialog forwards
        // below catch any exception, such as a failed cast or a null activity after the fragment
        // is detached. They report it to Crashlytics instead of crashing.
        try {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.hideProgress();
        }catch (Exception ex){
            Crashlytics.logException(ex);
        }
    }

    public void showConfirmDialog(String titleText, String confirmText, String cancelText, ConfirmCallback callback){
        try {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showConfirmDialog(titleText, confirmText, cancelText, callback);
        }catch (Exception ex){
            Crashlytics.logException(ex);
        }
    }

    public void showAlertDialog(String titleText, String message, String confirmText, ConfirmCallback callback){
        try{
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showAlertDialog(titleText, message, confirmText, callback);
        }catch (Exception ex){
            Crashlytics.logException(ex);
        }
    }

    public void setActionBarTitle(String title){
        BaseActivity activity = (BaseActivity) getActivity();
        activity.setActionBarTitle(title);
    }

    public void onRefreshClicked(){

    }
}
