/*
 * Checks the message PrivacyPolicyManager builds by comparing an incoming policy JSON with the
 * agreed version stored as an integer preference. policy() stores the agreed version, then parses
 * the incoming JSON. A null result means nothing needs to be asked, and a model carries the
 * wording, the link length, the version and the URL.
 */
package com.support.utils;

import static org.junit.Assert.*;

import android.content.Context;

import com.support.preference.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Privacy policy rules: which policy asks again, and with which wording and link. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private PrivacyPolicyModel policy(int agreed, int incoming) {
        // Writing the agreed version before each call lets one test try several agreed/incoming
        // pairs.
        PreferenceUtils.setIntegerPreference(app, Utils.PreferenceKeys.KEY_PRIVACY_POLICY_VERSION, agreed);
        return new PrivacyPolicyManager(app).getPrivacyPolicyData(
                "{\"policyVersion\":" + incoming + ",\"policyUrl\":\"https://x.example/p\"}");
    }

    /** The message ends with the linked phrase, and the link length covers exactly that phrase. */
    private static void assertLinkedPhrase(String phrase, PrivacyPolicyModel model) {
        String message = model.getMessage();
        // The span length counts back from the end. For example, a length of 14 must cut exactly
        // "Privacy Policy" from the tail.
        assertEquals(phrase, message.substring(message.length() - model.getSpannableTextLength()));
    }

    @Test
    public void firstPolicyUsesTheFirstWordingAndANewerOneTheUpdatedWording() {
        // Agreed 0 with incoming 1 gives the first-time wording.
        PrivacyPolicyModel first = policy(0, 1);
        assertTrue(first.getMessage().startsWith("By continuing, you consent"));
        assertLinkedPhrase("Privacy Policy", first);
        assertFalse(first.getMessage().contains("Updated"));

        // Agreed 1 with incoming 2 gives the updated wording and carries the incoming version and
        // URL.
        PrivacyPolicyModel updated = policy(1, 2);
        assertTrue(updated.getMessage().startsWith("We have just updated our policy."));
        assertLinkedPhrase("Updated Privacy Policy", updated);
        assertEquals(2, (int) updated.getPolicyVersion());
        assertEquals("https://x.example/p", updated.getPolicyUrl());
    }

    @Test
    public void theSameOrAnOlderPolicyAsksNothing() {
        // An equal or lower incoming version returns null.
        assertNull(policy(2, 2));
        assertNull(policy(2, 1));
    }
}
