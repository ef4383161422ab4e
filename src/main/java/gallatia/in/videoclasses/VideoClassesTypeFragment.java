/*
 * An empty Fragment subclass with no layout or behavior of its own.
 */
package gallatia.in.videoclasses;

import android.support.v4.app.Fragment;

public class VideoClassesTypeFragment extends Fragment {
}
