/*
 * One long test walks the group list, the new-category dialog, the category page, the group picker
 * and the public search. Each page is built from the intent that the page before it launched. The
 * private helpers search rendered view trees depth-first. viewWithText returns the first TextView
 * whose text equals the string, textIn turns that into a yes or no, editIn finds the first
 * EditText, and clickable climbs from a view to the nearest ancestor that has a click listener. So
 * a row counts as listed only while its view is actually in the list's hierarchy.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.group.GroupCategoryActivity;
import com.nordevan.pellaro.activity.search.SearchPublicGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * My groups, categories, public groups: the group list shows the groups the user is in and not others;
 * a new category with no name is refused, one with a name is made and listed, a group picked on its page moves into
 * it, and removing the category brings the group back; the public group search finds the public group by a word of
 * its name and says so when nothing matches.
 */
@RunWith(ChatTestRunner.class)
public class GroupListJobTest {

    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void myGroupsNewCategoryAndPublicSearch() {
        String me = support.server.createAccount(2, "13955550001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13955550002", "secret456", "Olek");
        // Chess club is owned by Olek and Trail team by Mira, and each is created with the other
        // account as a member.
        support.server.createGroup(olek, "Chess club", me);
        support.server.createGroup(me, "Trail team", olek);
        // This group is made public but created with its owner alone, so it must stay off Mira's
        // list while still being findable by the public search.
        support.server.makePublic(support.server.createGroup(olek, "Open mic night"));
        assertNotNull(ChatTestSupport.loginThroughApp("13955550001", "secret123"));

        GroupListActivity groups = support.open(GroupListActivity.class, new Intent());
        View list = groups.findViewById(R.id.xlv_group_list);
        assertTrue("my groups are listed", ChatTestSupport.idleUntil(
                () -> textIn(list, "Chess club") && textIn(list, "Trail team"), 8000));
        assertFalse(textIn(list, "Open mic night"));
        // Checks that the title-bar text has a contrast ratio of at least 3 against the title
        // background. The cast requires that background to be a plain ColorDrawable and throws
        // otherwise.
        assertTrue("Search public group reads on the title bar", ChatTestSupport.contrast(
                ((TextView) groups.findViewById(R.id.rightTextView)).getCurrentTextColor(),
                ((android.graphics.drawable.ColorDrawable) groups.findViewById(R.id.layout_title).getBackground()).getColor()) >= 3);

        groups.findViewById(R.id.id_tv_new_group_category).performClick();
        // The dialog that the new-category click just opened is the latest one, and its decor view
        // is the root searched for buttons and the name field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogRoot = dialog.getWindow().getDecorView();
        Button confirm = (Button) viewWithText(dialogRoot, groups.getString(R.string.confirm));
        // A click with the name still empty must only show the prompt toast; the dialog has to
        // stay showing so the name can be typed.
        confirm.performClick();
        assertEquals(groups.getString(R.string.please_enter_category_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The first EditText found in the dialog's tree is taken to be the name field.
        editIn(dialogRoot).setText("Hobbies");
        confirm.performClick();
        assertTrue("the new category is listed", ChatTestSupport.idleUntil(() -> textIn(list, "Hobbies"), 8000));

        // No tap comes between creating the category and this wait; the category page is expected
        // to be launched once the category exists.
        GroupCategoryActivity category = support.open(GroupCategoryActivity.class,
                ChatTestSupport.startedActivity(GroupCategoryActivity.class, 3000));
        category.findViewById(R.id.id_tv_add_group).performClick();
        SelectGroupListActivity pick = support.open(SelectGroupListActivity.class,
                ChatTestSupport.startedActivity(SelectGroupListActivity.class, 3000));
        View pickList = pick.findViewById(R.id.xlistview_group);
        assertTrue("the picker lists my groups", ChatTestSupport.idleUntil(() -> textIn(pickList, "Trail team"), 5000));
        // Counting every text in the picker list catches a search row that renders its label
        // twice.
        assertEquals("its search row reads Search once", 1, java.util.Collections.frequency(
                ChatTestSupport.texts(pickList), pick.getString(R.string.search)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // a tap within 500 ms of the last is ignored
        // The group's name is a TextView inside the row, so the click goes to the nearest ancestor
        // that handles taps.
        clickable(viewWithText(pickList, "Trail team")).performClick();
        View inCategory = category.findViewById(R.id.id_fl_group_category_list);
        // The group must both appear on the category page and leave the main list, which shows
        // that it moved rather than being copied.
        assertTrue("the group is moved into the category", ChatTestSupport.idleUntil(
                () -> textIn(inCategory, "Trail team") && !textIn(list, "Trail team"), 5000));

        category.findViewById(R.id.rightLayout).performClick();
        // The overflow menu is a PopupWindow rather than a dialog, so it is fetched from the
        // application's shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.remove_category).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Removing the category asks for confirmation, and that confirmation is the most recently
        // shown dialog.
        clickable(viewWithText(shown.get(shown.size() - 1).getWindow().getDecorView(), groups.getString(R.string.remove)))
                .performClick();
        assertTrue("the category is removed and its group is back in the list", ChatTestSupport.idleUntil(
                () -> !textIn(list, "Hobbies") && textIn(list, "Trail team"), 5000));

        groups.findViewById(R.id.rightLayout).performClick();
        SearchPublicGroupActivity search = support.open(SearchPublicGroupActivity.class,
                ChatTestSupport.startedActivity(SearchPublicGroupActivity.class, 3000));
        EditText key = search.findViewById(R.id.edit_filter);
        View noResult = search.findViewById(R.id.tv_no_result);
        // The results are a support-library RecyclerView; its adapter stays null until the first
        // search answers.
        android.support.v7.widget.RecyclerView results = search.findViewById(R.id.recycler_view);
        key.setText("karaoke");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the page reads "No result" before any search: the answer is in once the list has its adapter
        assertTrue("a search matching nothing says so", ChatTestSupport.idleUntil(
                () -> results.getAdapter() != null && noResult.getVisibility() == View.VISIBLE, 5000));
        // A word from the middle of the name, in lower case, still has to find "Open mic night".
        key.setText("open mic");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("the public group is found", ChatTestSupport.idleUntil(
                () -> textIn(results, "Open mic night") && noResult.getVisibility() != View.VISIBLE, 5000));
    }

    /** The view itself or its nearest parent that takes taps. */
    private static View clickable(View view) {
        // Climbs one parent at a time. If no ancestor has a listener, the topmost view is
        // returned.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first, pre-order search; returns null when the tree holds no EditText.
     */
    private static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View viewWithText(View view, String text) {
        // contentEquals compares the characters of the CharSequence that getText returns, so
        // styled text still matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The answer is false when no view under this root shows exactly this text; partial matches do
     * not count.
     */
    private static boolean textIn(View view, String text) {
        return viewWithText(view, text) != null;
    }
}
