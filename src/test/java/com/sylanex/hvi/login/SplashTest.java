/*
 * Checks the launcher's language picker: tapping the Spanish button stores "es" under "language",
 * and after the activity is rebuilt the locale is Spanish and only that button carries a mark.
 */
package com.sylanex.hvi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.SharedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher's language picker. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void pickedLanguageIsSavedAppliedAndMarked() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the click.
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        controller.get().findViewById(R.id.btn2).performClick();
        // The asserts run on the recreated instance, so they test what survives a restart.
        Splash recreated = controller.recreate().get();

        assertEquals("es", new SharedValue(recreated).getValue("language", null));
        assertEquals("es", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        MaterialButton spanish = recreated.findViewById(R.id.btn2);
        MaterialButton english = recreated.findViewById(R.id.btn1);
        // Index 2 of getCompoundDrawables() is the right-hand drawable, used here as the mark.
        assertNotNull(spanish.getCompoundDrawables()[2]);
        assertNull(english.getCompoundDrawables()[2]);
    }
}
