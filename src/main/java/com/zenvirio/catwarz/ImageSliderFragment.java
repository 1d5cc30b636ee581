package com.zenvirio.catwarz;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// ImageSliderFragment: shows a list of cats from the server one to a page, with their rank and
// score
//
public abstract class ImageSliderFragment extends Fragment {
    private static final String TAG = "ImageSliderFragment";

    protected TextView textView_error;
    protected ArrayList<CatData> Cats = new ArrayList<>();
    private ViewPager viewPager;

    public abstract void LoadCat(int id);

    protected abstract void showError();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slider, container, false);

        textView_error = (TextView) v.findViewById(R.id.txt_error);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        viewPager.setAdapter(new CatPagerAdapter());

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // load afresh each time, so that new votes and uploads show
        if (!hidden)
            LoadCat(1);
    }

    //
    // GetCat: AsyncTask that runs a server command listing cats, then downloads their pictures
    //
    protected class GetCat extends AsyncTask<String, Void, ArrayList<CatData>> {
        private static final String TAG = "ImageSlider/GetCat";

        @Override
        protected ArrayList<CatData> doInBackground(String... command) {
            ArrayList<CatData> cats = new ArrayList<>();

            try {
                JSONArray j = new JSONArray(Network.GetHttp(command[0]));
                for (int i = 0; i < j.length(); i++) {
                    JSONObject c = j.getJSONObject(i);

                    CatData cat = new CatData();
                    cat.id = c.getInt("id");
                    cat.path = c.getString("path");
                    cat.score = c.getInt("score");
                    cat.name = c.getString("name");
                    cat.description = c.getString("description");
                    cat.bitmap = Graphics.GetBitmap(getActivity(), cat.path, 0.6f);
                    cats.add(cat);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            return cats;
        }

        @Override
        protected void onPostExecute(ArrayList<CatData> cats) {
            Cats = cats;
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(0);

            textView_error.setVisibility(View.GONE);
            if (Cats.isEmpty())
                showError();

            SplashFragment.IncrementLoad();
        }
    }

    private class CatPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Cats.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are made anew after each load
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CatData cat = Cats.get(position);
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.slide, container, false);

            String text = "#" + (position + 1) + "   Score: " + cat.score;
            if (!cat.name.equals("null"))
                text += "   " + cat.name;
            ((TextView) page.findViewById(R.id.txt_rank)).setText(text);
            ((ImageView) page.findViewById(R.id.img_slide)).setImageBitmap(cat.bitmap);

            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
