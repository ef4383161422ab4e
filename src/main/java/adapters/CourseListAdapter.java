/*
 * Binds a list of OnlineCourse records into RecyclerView rows and decides each row's buttons from
 * the page_type string fixed at construction. In "my_classes" mode a row only opens
 * PaperContentActivity. In "buy_classes" mode a row shows prices, a buy button that opens
 * WebActivity on a purchase URL, and a content button. Two more public methods open dialogs on the
 * same context. One is a file picker whose chosen path reaches VideoPlayerActivity encrypted with
 * a fresh key. The other is a language chooser that opens a purchase page for one of two course
 * ids. It stores its dialog in levelDialog so its own click handler can dismiss it.
 */
package adapters;

import activities.MyApplication;
import activities.PaperContentActivity;
import activities.VideoPlayerActivity;
import activities.WebActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cafinal.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.OnlineCourse;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> {
    private List<OnlineCourse> items;
    private int itemLayout;
    private Context mcontext;
    /**
     * Only "my_classes" and "buy_classes" change the buttons and prices. With any other value a
     * row gets just its title, thumbnail and description visibility, and the other views keep
     * whatever a recycled holder last held. Because equals is called on this field, a null value
     * throws on the first bind.
     */
    private String page_type;
    /**
     * Written by show_exam_chooser before the dialog is shown and read by that dialog's click
     * handler.
     */
    Dialog levelDialog = null;
    /**
     * Looks up the row views once per inflated row. Binding calls methods on every field, so
     * itemLayout must contain all seven ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView text,description;
        public Button button,buy_button;
        public TextView price,mrp;

        public ViewHolder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.thumb);
            text = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
            button = (Button) v.findViewById(R.id.watch_now);
            buy_button = (Button) v.findViewById(R.id.order_now);
            price = (TextView)v.findViewById(R.id.price);
            mrp = (TextView) v.findViewById(R.id.mrp);
        }
    }

    public CourseListAdapter(List<OnlineCourse> items, int itemLayout, Context mcontext, String page_type) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.mcontext = mcontext;
        this.page_type = page_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Each run of ASCII letters becomes one capital followed by lowercase, and other characters
     * pass through unchanged. For example, "hello WORLD-x2" becomes "Hello World-X2".
     */
    private String capitalize(String line)
    {
        StringBuffer s = new StringBuffer();
        Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(line);
        while (m.find())
        {
            m.appendReplacement(s,
                    m.group(1).toUpperCase() + m.group(2).toLowerCase());
        }
        return m.appendTail(s).toString();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OnlineCourse item = items.get(position);
        // Uppercases the title with the default locale. The title must be non-null here and in the
        // "combo" checks below.
        holder.text.setText(item.getCourse_title().toUpperCase());
        Glide.with(mcontext).load(item.getThumb_url()).placeholder(R.drawable.video_default).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumb);
        // Attaches the bound course object to the row view.
        holder.itemView.setTag(item);
        // A case-insensitive "combo" anywhere in the title shows the description. Both branches
        // set visibility because holders are reused for other positions.
        if(item.getCourse_title().toLowerCase().contains("combo")) {
            holder.description.setVisibility(View.VISIBLE);
        }else{
            holder.description.setVisibility(View.GONE);
        }
        if(page_type.equals("my_classes")){
            holder.buy_button.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.mrp.setVisibility(View.GONE);
            // The listener captures this position's final item, and each rebind replaces it, so a
            // click always uses the course currently shown.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, PaperContentActivity.class);
                    intent.putExtra("page_type", page_type);
                    intent.putExtra("course_id", item.getCourse_id());
                    mcontext.startActivity(intent);
                }
            });
        }else if(page_type.equals("buy_classes")){
            holder.buy_button.setVisibility(View.VISIBLE);
            holder.buy_button.setText("BUY NOW");
            holder.price.setVisibility(View.VISIBLE);
            holder.mrp.setVisibility(View.VISIBLE);
            // A zero MRP hides the struck-through price, but its text and flag are still set. For
            // example, price 499 and MRP 999 show "Rs. 499" and a struck "Rs. 999".
            if(item.getC_mrp() == 0){
                holder.mrp.setVisibility(View.GONE);
            }
            holder.price.setText("Rs. "+item.getC_price());
            holder.mrp.setText("Rs. "+item.getC_mrp());
            // OR-ing the strike flag is idempotent, so rebinding a recycled holder does not change
            // it further.
            holder.mrp.setPaintFlags(holder.mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            Log.d("DEV XXX ", ""+item.getCourse_id());
            holder.buy_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, WebActivity.class);
                    String email = MyApplication.getEmail(mcontext);
                    // The query carries the course id, the stored email and the current language
                    // as read at click time, not at bind time.
                    intent.putExtra("url","https://www.shop.example/best_courses/13/buy_from_app"+"?oc_id="+item.getCourse_id()+"&em="+email+"&lang="+MyApplication.CURRENT_LANG);
                    mcontext.startActivity(intent);
                }
            });
            holder.button.setText("VIEW CONTENT");
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Combo courses show a modal note instead of opening contents, because their
                    // contents are listed per subject. Only the OK button closes it, since
                    // cancelling is disabled.
                    if(item.getCourse_title().toLowerCase().contains("combo")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                        builder.setMessage("Please check contents of individual subjects below.")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog message = builder.create();
                        message.show();
                    }else{
                        Intent intent = new Intent(mcontext, PaperContentActivity.class);
                        intent.putExtra("page_type", page_type);
                        intent.putExtra("course_id", item.getCourse_id());
                        mcontext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Configures the picker for one file, files only, with the "enc" extension, rooted at the
     * library's default directory.
     */
    public void show_dialog(){
        DialogProperties properties=new DialogProperties();
        properties.selection_mode= DialogConfigs.SINGLE_MODE;
        properties.selection_type=DialogConfigs.FILE_SELECT;
        properties.root=new File(DialogConfigs.DEFAULT_DIR);
        properties.error_dir=new File(DialogConfigs.DEFAULT_DIR);
        properties.offset=new File(DialogConfigs.DEFAULT_DIR);
        properties.extensions=new String[]{"enc"};
        FilePickerDialog dialog=new FilePickerDialog(mcontext,properties);
        dialog.setTitle("Select a COURSE FILE");
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                try{
                    // the chosen path is handed over encrypted with a one-off key
                    Intent i = new Intent(mcontext, VideoPlayerActivity.class);
                    // A new random UUID serves as the key for each selection. The receiving
                    // activity gets the encrypted path under "fp" and the key under "fk", and
                    // needs both. Any exception, including one from an empty array, ends the
                    // handler without starting the player.
                    String fk = UUID.randomUUID().toString();
                    String fp = MyApplication.rand_encrypt(files[0], fk);
                    i.putExtra("fp", fp);
                    i.putExtra("fk", fk);
                    mcontext.startActivity(i);
                }catch (Exception e){}
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        // Reflects the list passed to the constructor, which is held by reference.
        return items.size();
    }

    public void show_exam_chooser(String course_title,final int eng_course_id,final int hin_course_id) {
        // This local array shadows the adapter's items field inside this method.
        final CharSequence[] items = {" ENGLISH "," HINDI "};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mcontext);
        builder.setTitle("SELECT PREFERRED LANGUAGE");
        // Passing -1 leaves nothing preselected. Tapping an option acts at once, without a confirm
        // button. Index 0 uses the English id and index 1 the Hindi id.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(mcontext, WebActivity.class);
                        String email = MyApplication.getEmail(mcontext);
                        intent.putExtra("url",
                                "https://www.shop.example/buy_course?product_id=" + eng_course_id + "&em=" + email);
                        // Dismisses the chooser before leaving, so it is not still open when the
                        // user returns.
                        levelDialog.dismiss();
                        mcontext.startActivity(intent);
                        break;
                    case 1:
                        Intent intent2 = new Intent(mcontext, WebActivity.class);
                        String email2 = MyApplication.getEmail(mcontext);
                        intent2.putExtra("url",
                                "https://www.shop.example/buy_course?product_id=" + hin_course_id + "&em=" + email2);
                        levelDialog.dismiss();
                        mcontext.startActivity(intent2);
                        break;
                    default:
                        break;
                }
            }
        });
        // The field must be assigned before show, because the click handler dismisses the dialog
        // through it.
        levelDialog = builder.create();
        levelDialog.show();
    }
}
