/*
 * A ListView adapter over a list of Review objects, in which each review_row shows a name, a city
 * and the review text. Each row's position also serves as its item id, and rows that were already
 * inflated are reused through convertView.
 */
package gallatia.in.studymaterials;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cafinal.app.R;

import java.util.ArrayList;

import models.Review;

/**
 * List rows of user reviews: name, city and review text.
 */
public class ReviewAdapter extends BaseAdapter {
    private ArrayList<Review> reviews;
    private Context mcontext;

    public ReviewAdapter(ArrayList<Review> reviews, Context mcontext) {
        this.reviews = reviews;
        this.mcontext = mcontext;
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay tied to a review if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView has none to recycle. All three texts are set
        // every time, so a reused row never shows old values.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.review_row, parent, false);
        }
        Review review = reviews.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(review.getName());
        ((TextView) convertView.findViewById(R.id.city)).setText(review.getCity());
        ((TextView) convertView.findViewById(R.id.review)).setText(review.getReview());
        return convertView;
    }
}
