/*
 * Fills a list with reviews parsed from the JSON text held in MyApplication.reviews. Each array
 * element must carry name, city and review strings. These are copied into a Review and handed to
 * ReviewAdapter in array order.
 */
package fragments;

import activities.MyApplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cafinal.app.R;

import gallatia.in.studymaterials.ReviewAdapter;

import java.util.ArrayList;

import models.Review;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreReviews extends Fragment {
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.more_reviews, container, false);
        ListView reviews = (ListView)v.findViewById(R.id.review_list);
        try {
            // Any parse error or missing key jumps to the catch before setAdapter, so the list
            // stays empty rather than showing the reviews read so far.
            JSONArray ja = new JSONArray(MyApplication.reviews);
            ArrayList<Review> rs = new ArrayList<>();
            for(int i =0 ;i<ja.length();i++)
            {

                JSONObject jo = ja.getJSONObject(i);
                Review r = new Review();
                r.setName(jo.getString("name"));
                r.setCity(jo.getString("city"));
                r.setReview(jo.getString("review"));
                rs.add(r);
            }
            ReviewAdapter ra = new ReviewAdapter(rs, getActivity());
            reviews.setAdapter(ra);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return v;
    }
}
