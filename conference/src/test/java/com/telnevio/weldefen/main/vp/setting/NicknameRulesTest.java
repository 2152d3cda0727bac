/*
 * Drives the nickname edit page under Robolectric with no server. Each test builds the activity
 * from an intent, sets text in the input and reads the Save view's clickable flag, which is what
 * the rules are checked against.
 */
package com.telnevio.weldefen.main.vp.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.vp.setting.personalinfo.nickname.NickNameModifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules: the nickname page enables Save only for a changed, non-blank (trimmed) name of at most 20 chars. */
@RunWith(ConferenceTestRunner.class)
public class NicknameRulesTest {

    /**
     * Builds and fully sets up the page from an intent. A null name leaves the "nickName" extra
     * out entirely, which is how the second and third tests reach the no-name start.
     */
    private static NickNameModifyActivity open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NickNameModifyActivity.class);
        if (name != null) {
            intent.putExtra("nickName", name);
        }
        return Robolectric.buildActivity(NickNameModifyActivity.class, intent).setup().get();
    }

    @Test
    public void saveNeedsAChangedNonBlankName() {
        NickNameModifyActivity page = open("Tom");
        TextView input = page.findViewById(R.id.cet_nickname);
        View save = page.findViewById(R.id.rightLayout);
        assertEquals("Tom", input.getText().toString());
        assertFalse(save.isClickable());
        // Surrounding spaces are trimmed before comparing, so this counts as the unchanged name
        // and Save stays off.
        input.setText(" Tom ");
        assertFalse(save.isClickable());
        input.setText("");
        assertFalse(save.isClickable());
        // A tab among the spaces is blank too, so the trim covers more than plain spaces.
        input.setText("  \t ");
        assertFalse(save.isClickable());
        input.setText("Tommy");
        assertTrue(save.isClickable());
    }

    @Test
    public void noNameGivenStartsBlankAndAnyNameEnablesSave() {
        NickNameModifyActivity page = open(null);
        TextView input = page.findViewById(R.id.cet_nickname);
        View save = page.findViewById(R.id.rightLayout);
        assertEquals("", input.getText().toString());
        assertFalse(save.isClickable());
        input.setText("A");
        assertTrue(save.isClickable());
    }

    @Test
    public void nameIsCutAtTwentyCharacters() {
        NickNameModifyActivity page = open(null);
        TextView input = page.findViewById(R.id.cet_nickname);
        // Twenty-six letters go in and only the first twenty remain, so the limit cuts the text
        // rather than refusing it.
        input.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals("abcdefghijklmnopqrst", input.getText().toString());
    }
}
