/*
 * Hosts the app's bottom navigation and, once the screen has been resumed enough times, asks the
 * user for a rating. onCreate inflates the layout, runs the permission check and binds the
 * BottomNavigationView to the navigation controller of the host fragment, so tab taps drive
 * fragment navigation. onResume counts resumes in a per-instance field. While the stored review
 * flag is unset, it shows a two-button dialog whose positive branch opens a store page in an
 * external handler.
 */
package zaltavel.vocal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import zaltavel.vocal.utils.Preferences;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MenuActivity extends BaseActivity {

    /**
     * Counts earlier onResume calls on this instance only. It starts again at 0 whenever the
     * activity is recreated, so the prompt threshold never carries over between instances.
     */
    private Integer countResume = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        checkPermissions();
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_dashboard)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Links tab selection to the controller in both directions: picking a menu item navigates
        // to the destination with the same ID, and navigating elsewhere updates the selected item.
        NavigationUI.setupWithNavController(navView, navController);
    }

    /**
     * Left empty because all setup happens in onCreate.
     */
    @Override
    protected void init() {
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("myLogs", "onResume");
        Log.d("myLogs", "Preferences.isWasReview(getActivity()) = " + Preferences.isWasReview(getActivity()) + " countResume = " + countResume);
        // Threshold trace: the first resume sees 0 and the second sees 1, so the dialog can first
        // appear on the third resume, when countResume is 2, and only while the stored flag is
        // still unset.
        if (!Preferences.isWasReview(getActivity()) && countResume > 1) {
            // The flag is written before the dialog is shown, so it is stored whichever button is
            // pressed, and also when the dialog is closed without a choice.
            Preferences.setReview(getActivity());
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.support))
                    .content(getString(R.string.how_review))
                    .backgroundColor(ContextCompat.getColor(getActivity(), R.color.black))
                    .titleColor(ContextCompat.getColor(getActivity(), R.color.green))
                    .contentColor(ContextCompat.getColor(getActivity(), R.color.white))
                    .positiveText(getString(R.string.good))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            dialog.dismiss();
                            // ACTION_VIEW with the parsed URI lets the system choose the app that
                            // handles it. The thank-you toast is shown right after that launch is
                            // requested.
                            Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                            getActivity().startActivity(intent);
                            Toast.makeText(MenuActivity.this.getActivity(), getString(R.string.review_glad), Toast.LENGTH_LONG).show();
                        }
                    })
                    .negativeText(getString(R.string.bad))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            dialog.dismiss();
                            Toast.makeText(MenuActivity.this.getActivity(), getString(R.string.review_bad), Toast.LENGTH_LONG).show();
                        }
                    }).show();
        }
        // Incremented after the check, so each resume is compared only against the number of
        // resumes before it.
        countResume++;
    }
}
