/*
 * Tests the vote pages: the pager's joined tab and mine tab, the add page's checks before it
 * creates a vote, the voting page's choice limit, and the results page's bars. A joined row opens
 * the voting page when the user has not voted yet and the results page once they have. A row of
 * mine opens the results page. The tests check which pages the clicks start, then the records the
 * server kept.
 */
package com.welnelia.tfanaizhong.act.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.welnelia.tfanaizhong.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Votes: the joined and mine lists, creating a vote, casting one and its results. */
public class VoteTest extends SchoolAreaTest {

	@Test
	public void joinedVoteOpensVotingUntilVotedThenResultsAsMineDo() throws Exception {
		HomePage home = home(TEACHER, TEACHER_PSD);
		Map<String, JSONObject> session = lapseSessions(); // the session has lapsed on the server: both lists fail to load, and can be pulled
		VotePage page = open(home, R.id.homeItemTp_layout, VotePage.class);
		// Both tabs are awaited at zero rows, because the lapsed session makes their first loads
		// fail.
		View first = tab(page, 0, 0), second = tab(page, 1, 0);
		waitFor(() -> ((PullToRefreshBase<?>) first).getMode() == PullToRefreshBase.Mode.PULL_FROM_START
				&& ((PullToRefreshBase<?>) second).getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		server.tokens.putAll(session);
		pull(first, false);
		pull(second, false);
		// Once the tokens are back and both lists are pulled, the joined tab shows three votes.
		View joined = tab(page, 0, 3);
		assertEquals("社团活动选择", text(row(joined, 0), R.id.voteName_tv));
		assertEquals("未投票", text(row(joined, 0), R.id.voteState_tv));
		assertEquals("已投票", text(row(joined, 2), R.id.voteState_tv));
		synchronized (server) { // the rows stay while a pull-down reloads them
			pull(joined, false);
			clickRow(joined, 2);
		}
		next(page, VoteResultPage.class);
		// The null check shows the click started only the results page.
		assertNull(shadowOf(page).getNextStartedActivity());
		clickRow(joined, 0);
		next(page, VoteIngPage.class);
		// This button switches the pager to the mine tab, which holds four votes.
		page.findViewById(R.id.radio2_rb).performClick();
		View mine = tab(page, 1, 4);
		assertEquals("食堂满意度调查", text(row(mine, 2), R.id.voteName_tv));
		clickRow(mine, 0);
		next(page, VoteResultPage.class);
	}

	@Test
	public void teacherCreatesVoteAfterTheRefusalsAndMineShowsIt() throws Exception {
		VotePage page = tile(R.id.homeItemTp_layout, VotePage.class);
		View mine = tab(page, 1, 4);
		click(nav(page, 1));
		VoteAddPage add = start(VoteAddPage.class, next(page, VoteAddPage.class));
		click(add.findViewById(R.id.next_btn));
		// One option is added before any title, so the first OK fails only on the missing title.
		option(add, "周一");
		click(add.findViewById(R.id.ok_btn));
		assertEquals("抱歉,请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.title_et)).setText("运动会项目");
		click(add.findViewById(R.id.ok_btn));
		// With a title and one option the request goes to the server. The server refuses it, and
		// the page shows the failure text and stays open.
		waitFor(() -> add.getString(R.string.server_fail_txt).equals(ShadowToast.getTextOfLatestToast()));
		option(add, "跳远");
		option(add, "跑步");
		// Removing the first child drops the first option, so the two options sent are the two
		// added after it, in the order they were added.
		click(((ViewGroup) add.findViewById(R.id.voteOptionsContent_line)).getChildAt(0).findViewById(R.id.optionsClear_iv));
		add.findViewById(R.id.radioMore).performClick();
		((EditText) add.findViewById(R.id.vateMoreNum_ed)).setText("2");
		// The multiple-choice limit of 2 and this range choice are stored as max_choice 2 and
		// user_range 0.
		add.findViewById(R.id.radioTeacher).performClick();
		click(add.findViewById(R.id.ok_btn));
		waitFor(() -> add.isFinishing());
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// Index 4 is the fifth stored vote, after the four the mine tab showed, so that list grows
		// to five.
		JSONObject vote = server.list("question_texts").getJSONObject(4);
		assertEquals("跳远", vote.getJSONArray("question_items").getJSONObject(0).getString("title"));
		assertEquals("跑步", vote.getJSONArray("question_items").getJSONObject(1).getString("title"));
		assertTrue(vote.getBoolean("is_allow_multi_choice"));
		assertEquals(2, vote.getInt("max_choice"));
		assertEquals(0, vote.getInt("user_range"));
		waitFor(() -> rows(mine) == 5 && "运动会项目".equals(text(row(mine, 0), R.id.voteName_tv)));
	}

	/**
	 * Fills the option field and clicks add, which puts one more row under the options.
	 */
	private static void option(VoteAddPage add, String option) {
		((EditText) add.findViewById(R.id.options_et)).setText(option);
		click(add.findViewById(R.id.vateOptionsAdd_btn));
	}

	@Test
	public void castingPastTheLimitDropsTheFirstChoiceAndTheRowShowsVoted() throws Exception {
		VotePage page = tile(R.id.homeItemTp_layout, VotePage.class);
		View joined = tab(page, 0, 3);
		clickRow(joined, 0);
		Intent voting = next(page, VoteIngPage.class);
		VoteIngPage ing = start(VoteIngPage.class, voting);
		// With nothing checked, OK only shows a toast asking for a choice.
		click(ing.findViewById(R.id.voteOk_btn));
		assertEquals("抱歉,请选择您要投的选项", ShadowToast.getTextOfLatestToast());
		ViewGroup options = (ViewGroup) ing.findViewById(R.id.voteContent_line);
		// each option's box carries the option's id
		for (int id = 201; id <= 203; id++) options.findViewById(id).performClick();
		// Checking 201, 202 and 203 in turn unchecks 201, which fits a limit of two. The ballot
		// then sends 202 and 203.
		assertFalse(((CheckBox) options.findViewById(201)).isChecked());
		assertTrue(((CheckBox) options.findViewById(203)).isChecked());
		click(ing.findViewById(R.id.voteOk_btn));
		waitFor(() -> ing.isFinishing());
		next(ing, VoteResultPage.class);
		// The third stored ballot is the one just cast, for vote 2.
		JSONObject ballot = server.list("question_votes").getJSONObject(2);
		assertEquals(2, ballot.getInt("question_text_id"));
		assertEquals("[202,203]", ballot.getJSONArray("item_ids").toString());
		// The voting page's result is handed to the list page by hand, and the row then reads as
		// voted.
		shadowOf(page).receiveResult(voting, shadowOf(ing).getResultCode(), shadowOf(ing).getResultIntent());
		assertEquals("已投票", text(row(joined, 0), R.id.voteState_tv));
	}

	@Test
	public void resultsShowABarPerOptionWithItsCount() throws Exception {
		VotePage page = tile(R.id.homeItemTp_layout, VotePage.class);
		page.findViewById(R.id.radio2_rb).performClick();
		clickRow(tab(page, 1, 4), 2);
		VoteResultPage result = start(VoteResultPage.class, next(page, VoteResultPage.class));
		ViewGroup bars = (ViewGroup) result.findViewById(R.id.voteContent_line);
		// Three options give three bars. With one vote in all, the first bar is full: progress 1
		// of a maximum of 1.
		assertEquals(3, bars.getChildCount());
		assertEquals("满意", text(bars.getChildAt(0), R.id.optionsName_tv));
		assertEquals("1票", text(bars.getChildAt(0), R.id.optionsNum_tv));
		assertEquals("0票", text(bars.getChildAt(1), R.id.optionsNum_tv));
		ProgressBar first = (ProgressBar) bars.getChildAt(0).findViewById(R.id.progressBar);
		assertEquals(1, first.getProgress());
		assertEquals(1, first.getMax());
	}
}
