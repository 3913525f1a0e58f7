/*
 * Pins the hash format and the distance on known images. A left-black photo must hash to 40 '0'
 * digits followed by 40 'f' digits. Its distance to itself must be 0 and to its mirror 80, one per
 * differing digit. A file that does not decode must hash to null.
 */
package com.pelvaro.pomgpaquy.duplimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvaro.pomgpaquy.duplimage.hash.ImageHasher;
import com.pelvaro.pomgpaquy.run.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHasherTest {

    @Test
    public void hashHasOneHexDigitPerFourPixelsAndDistanceCountsDigits() throws Exception {
        File root = Phone.boot();
        // left half black: the 8 dark columns of the 16x20 thumbnail give 40 digits 0, the light
        // ones 40 digits f (all four bits of each digit set)
        String left = ImageHasher.computeHash(DuplimageActivityTest.cameraPhoto(root, "left.jpg", false).getPath());
        String right = ImageHasher.computeHash(DuplimageActivityTest.cameraPhoto(root, "right.jpg", true).getPath());
        assertEquals(new String(new char[40]).replace('\0', '0') + new String(new char[40]).replace('\0', 'f'), left);
        assertEquals(0, ImageHasher.hammingDistance(left, left));
        // The mirror hashes to 40 'f' digits then 40 '0' digits, so all 80 digits differ. The
        // distance counts differing digits, not the 320 differing bits.
        assertEquals(80, ImageHasher.hammingDistance(left, right));

        File notAnImage = new File(root, "DCIM/Camera/broken.jpg");
        Files.write(notAnImage.toPath(), new byte[]{1, 2, 3});
        // Three bytes cannot be decoded, so computeHash returns null instead of a hash.
        assertNull(ImageHasher.computeHash(notAnImage.getPath()));
    }
}
