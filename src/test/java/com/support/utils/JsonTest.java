/*
 * Checks ConfigModel's JSON reading and writing, the formatJson helper, the click animation and
 * the stars layout binding. The config test feeds sparse JSON, compares the exact pretty output,
 * and parses that output back to confirm nothing is lost. The animation test steps the animation
 * to its end time and reads the resulting matrix.
 */
package com.support.utils;

import static org.junit.Assert.*;

import android.view.*;
import android.view.animation.*;
import android.widget.LinearLayout;

import com.google.gson.JsonSyntaxException;
import com.support.extensions.ExtensionsKt;
import com.support.library.databinding.LayoutWithStarsBinding;

import org.cocos2dx.cpp.Constants;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Config JSON in and out, and small view helpers. */
@RunWith(RobolectricTestRunner.class)
public class JsonTest {
    @Test
    public void configReadsMissingKeysAsNullAndWritesFourSpacePrettyJson() {
        // The input lacks nativeBannerPosition and nativeInterstitialPosition, yet both are
        // written as 1. Null sections such as rectangle are left out of the output.
        ConfigModel config = ConfigModel.Companion.fromJsonJava(
                "{\"name\":\"A\",\"banner\":{\"bannerIds\":[]},\"moreApps\":{\"enabled\":true}}");
        assertNull(config.getBanner().getEnabled());
        assertNull(config.getRectangle());
        assertNull(config.getMoreApps().getApps());
        assertEquals("{\n    \"name\": \"A\",\n    \"banner\": {\n        \"bannerIds\": []\n    },\n"
                + "    \"nativeBannerPosition\": 1,\n    \"nativeInterstitialPosition\": 1,\n"
                + "    \"moreApps\": {\n        \"enabled\": true\n    }\n}", config.toJsonForJava());
        // Parsing the written form must give an equal model.
        assertEquals(config, ConfigModel.Companion.fromJsonJava(config.toJsonForJava()));
        assertEquals("{\n    \"enabled\": true\n}", config.getMoreApps().toJsonForJava());
        // Malformed input raises Gson's JsonSyntaxException rather than returning a model.
        assertThrows(JsonSyntaxException.class, () -> ConfigModel.Companion.fromJsonJava("{\"banner\":[}"));
    }

    @Test
    public void formatJsonIndentsObjectsAndArraysAndRejectsOtherText() {
        // Surrounding spaces are dropped, and the second argument is the indent width per level: 2
        // gives two spaces, 3 gives three.
        assertEquals("{\n  \"a\": [\n    1,\n    2\n  ]\n}", ExtensionsKt.formatJson(" {\"a\":[1,2]} ", 2));
        assertEquals("[\n   {\n      \"b\": true\n   }\n]", ExtensionsKt.formatJson(" [{\"b\":true}]", 3));
        // Text that is neither an object nor an array throws org.json's JSONException.
        assertThrows(JSONException.class, () -> ExtensionsKt.formatJson("not json", 2));
    }

    @Test
    public void clickAnimationShrinksTheViewAboutItsCentreFor200ms() {
        View view = new View(RuntimeEnvironment.getApplication());
        Constants.INSTANCE.clickAnimation(view);
        Animation animation = view.getAnimation();
        assertEquals(200, animation.getDuration());
        // fillAfter false means the shrunk state is not kept after the animation ends.
        assertFalse(animation.getFillAfter());
        // A 100x100 view in a 100x100 parent; reading at time 200 gives the final state.
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        Transformation end = new Transformation();
        animation.getTransformation(200, end);
        float[] matrix = new float[9];
        end.getMatrix().getValues(matrix);
        // Scaling to 0.8 about the centre x of 50 shifts x by 50 × (1 − 0.8) = 10, which is the
        // expected translation.
        assertArrayEquals(new float[]{0.8f, 10f}, new float[]{matrix[0], matrix[2]}, 1e-4f); // scale, pivot at the centre
    }

    @Test
    public void layoutWithStarsBindingFindsTheRatingBarOrNamesTheMissingId() {
        LayoutWithStarsBinding binding = LayoutWithStarsBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        // The rating bar sits directly under the binding's root.
        assertSame(binding.getRoot(), binding.ratingBar.getParent());
        // bind() on a view without the ratingBar id throws, naming that id's resource name.
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> LayoutWithStarsBinding.bind(new LinearLayout(RuntimeEnvironment.getApplication())));
        assertEquals("Missing required view with ID: com.welvovia.android:id/ratingBar", e.getMessage());
    }
}
