/*
 * Checks MyApplication's string ciphers and the course file as the stub backend serves it, read
 * through NewCourseDatabaseHelper. rand_encrypt with a given key must decrypt back with that key,
 * and encrypt must round-trip through decrypt while giving different output for the same input.
 * Before purchase the file yields a readable free video and an empty validity; after purchase it
 * carries the user's validity. Auth reads the installation id from a file on external storage, and
 * gives null while that file is absent.
 */
package cafinal.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import activities.MyApplication;

import db.Auth;
import db.NewCourseDatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import models.VideoContent;

import org.junit.Test;

import stubserver.StubServer;

public class EncryptionHelpersTest extends AppTestBase {

    private static final String URL = "https://www.coursestore.example/content_files/10101.mp4";

    private static NewCourseDatabaseHelper courseFile(String name) throws Exception {
        String file = app().getFilesDir() + "/" + name;
        // The file is downloaded with the signed-in email in the query, so it reflects that user's
        // purchases at the time of the call.
        MyApplication.download_file(app(), "https://www.coursestore.example/online_courses/101/course_file.db?em=" + EMAIL, file);
        return new NewCourseDatabaseHelper(app(), file);
    }

    @Test
    public void encryptionHelpers_roundTripAndReadWhatTheBackendWrote() throws Exception {
        signIn();
        String key = UUID.randomUUID().toString();
        assertEquals(URL, MyApplication.rand_decrypt(MyApplication.rand_encrypt(URL, key), key));
        assertEquals(URL, MyApplication.decrypt(MyApplication.encrypt(URL)));
        // Two encryptions of the same text differ, yet each decrypts back to the text.
        assertNotEquals(MyApplication.encrypt(URL), MyApplication.encrypt(URL));

        // not bought: the free video is under the general content key, the validity is not the user's
        NewCourseDatabaseHelper unpaid = courseFile("unpaid.db");
        // Takes the first sub content of course 101 under item 1011 and checks its signature and
        // its readable URL.
        VideoContent free = unpaid.getSubContent(101, 1011).get(0);
        assertEquals("10101_1", free.getVideo_signature());
        assertEquals(URL, free.getVideo_url());
        assertEquals("", unpaid.getCourse().getValidity());

        StubServer.buy(EMAIL, 101);
        // A file fetched after the purchase carries that user's validity text.
        assertEquals("Valid till 2027-12-31", courseFile("paid.db").getCourse().getValidity());
    }

    @Test
    public void encryptionHelpers_installationIdIsReadFromTheAuthFile() throws Exception {
        // Gives null while the id file does not exist.
        assertNull(new Auth().installation_id(app()));
        File id = new File(Environment.getExternalStorageDirectory() + "/ca_foundation_app/.auth/auth_id");
        Files.write(id.toPath(), "install-42".getBytes("UTF-8"));
        assertEquals("install-42", new Auth().installation_id(app()));
    }
}
