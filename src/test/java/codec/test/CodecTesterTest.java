/*
 * Checks that CodecTester.configure, given these sizes and a null first argument, throws under
 * Robolectric and writes no bytes to the output file.
 */
package codec.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CodecTesterTest {

    @Test
    public void hostWithoutAnEncoderFailsAndWritesNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File out = new File(context.getFilesDir(), "Video_1.mp4");
        // The file exists and is empty beforehand, so a length of 0 afterwards shows that
        // configure wrote nothing into it, whatever exception it threw.
        out.createNewFile();
        assertThrows(Exception.class, () -> new CodecTester().configure(null, 0, context,
                720, 720, 720, 720, 2, out.getPath(), 2, false));
        assertEquals(0, out.length());
    }
}
