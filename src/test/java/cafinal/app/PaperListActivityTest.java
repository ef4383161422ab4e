package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import activities.PaperListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaperListActivityTest extends AppTestBase {

    private PaperListActivity open(String page_type) throws Exception {
        Intent intent = new Intent(app(), PaperListActivity.class).putExtra("page_type", page_type);
        final PaperListActivity activity = Robolectric.buildActivity(PaperListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        waitFor(() -> list.getAdapter() != null || activity.isFinishing());
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void buyClasses_listsTheChosenLanguagesCoursesSortedWithPrices() throws Exception {
        signIn();
        PaperListActivity activity = open("buy_classes");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.course_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("PAPER-1: FINANCIAL REPORTING (HINDI)", text(row(list, 0), R.id.title));
        assertEquals("PAPER-2: ADVANCED FINANCIAL MANAGEMENT (HINDI)", text(row(list, 1), R.id.title));
        assertEquals("Rs. 4599", text(row(list, 0), R.id.price));
        TextView mrp = (TextView) row(list, 0).findViewById(R.id.mrp);
        assertEquals("Rs. 7499", mrp.getText().toString());
        assertTrue((mrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        ((RadioButton) activity.findViewById(R.id.second)).setChecked(true);
        final RecyclerView.Adapter hindi = list.getAdapter();
        waitFor(() -> list.getAdapter() != hindi);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("COMBO: PAPER-1 + PAPER-2 (ENGLISH)", text(row(list, 0), R.id.title));
        assertEquals("PAPER-1: FINANCIAL REPORTING", text(row(list, 1), R.id.title));
        assertEquals("PAPER-3: ADVANCED AUDITING", text(row(list, 3), R.id.title));
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.mrp).getVisibility());
    }
}
