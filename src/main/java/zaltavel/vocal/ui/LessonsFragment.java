/*
 * Shows a snapping carousel of lessons built from Config.songs once the host BaseActivity reports
 * that its config is ready, and hides the progress bar at that point. Tapping a lesson opens
 * SilencePromptActivity with the tapped position as the level extra. The privacy text opens a web
 * page. The carousel is scrolled to the stored level when it is built and again on each resume.
 * The host must be a BaseActivity, since it is cast to one.
 */
package zaltavel.vocal.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.PagerSnapHelper;

import zaltavel.vocal.BaseActivity;
import zaltavel.vocal.Config;
import zaltavel.vocal.MainActivity;
import zaltavel.vocal.R;
import zaltavel.vocal.SilencePromptActivity;
import zaltavel.vocal.adapters.LessonsAdapter;
import zaltavel.vocal.utils.Preferences;

import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import me.relex.circleindicator.CircleIndicator2;

public class LessonsFragment extends Fragment{

    private ProgressBar progressbar;
    private DiscreteScrollView lessonsRV;
    /**
     * Stays null until the config callback runs; onResume uses this as its check that the carousel
     * exists.
     */
    private LessonsAdapter adapter;
    private CircleIndicator2 indicator;
    private TextView privatePolicyTV;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lessons,container,false);


        lessonsRV = root.findViewById(R.id.lessonsRV);
        progressbar = root.findViewById(R.id.progressPB);
        privatePolicyTV = root.findViewById(R.id.privatePolicyTV);
        privatePolicyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent lIntent = new Intent(Intent.ACTION_VIEW);
                lIntent.setData(Uri.parse("https://docs.example/privacy-policy"));
                startActivity(lIntent);
            }
        });
        ((BaseActivity)getActivity()).getConfig(new BaseActivity.OnGetConfig() {
            @Override
            public void onGetConfig() {
                // Runs only once the config is available, so Config.songs is read only from here
                // on.
                progressbar.setVisibility(View.GONE);
                adapter = new LessonsAdapter(getActivity(),Config.songs);
                lessonsRV.setAdapter(adapter);
                PagerSnapHelper snapHelper = new PagerSnapHelper();
                snapHelper.attachToRecyclerView(lessonsRV);
                CircleIndicator2 indicator = root.findViewById(R.id.indicator);
                indicator.attachToRecyclerView(lessonsRV,snapHelper);
                // Keeps the indicator's dot count in step when the adapter reports changes, such
                // as the notifyDataSetChanged call in onResume.
                adapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
                adapter.setClickListener(new LessonsAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(getActivity(), SilencePromptActivity.class);
                        // The raw adapter position is sent as the level.
                        intent.putExtra(MainActivity.LEVEL_KEY,position);
                        startActivity(intent);
                    }
                });
                lessonsRV.setSlideOnFling(true);
                Integer uLevel = Preferences.getLevel(getActivity());
                // Positions count the stored level from the end: with 10 songs and level 2 it
                // scrolls to 10-1-2 = 7.
                lessonsRV.scrollToPosition(Config.songs.length()-1-uLevel);

                lessonsRV.setItemTransformer(new DiscreteScrollItemTransformer() {
                    @Override
                    public void transformItem(View item, float position) {
                        // Use position to apply the transformations
                        item.setAlpha(1 - Math.abs(position)/3);
                        // One slot from the centre and beyond an item is scaled to 0; there alpha is
                        // about 0.67.
                        item.setScaleX(Math.max(0, 1 - Math.abs(position)));
                        item.setScaleY(Math.max(0, 1 - Math.abs(position)));
                    }
                });
                // Beyond 2 slots from the centre, items get the same transform as at 2: alpha
                // 1-2/3 ≈ 0.33 and scale 0.
                lessonsRV.setClampTransformProgressAfter(2);

            }
        });






        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // The stored level may have changed while another activity was in front, so items are
            // redrawn and the list scrolls again.
            adapter.notifyDataSetChanged();
            Integer uLevel = Preferences.getLevel(getActivity());
            lessonsRV.scrollToPosition(Config.songs.length()-1-uLevel);
        }
    }
}
