/*
 * Tests the first-start policy dialog. showPolicy shows a PolicyDialog over a fresh activity and
 * hands the test both of them. The agree, disagree and link views of the dialog are clicked
 * directly. Consent is checked through the callback flag and PolicyDialog.shouldShowPolicy, and
 * link clicks are checked by starting the intent the activity recorded.
 */
package com.quickapp.zuikan

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.bytedance.novel.test.policy.PolicyWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.PolicyDialog

@RunWith(RobolectricTestRunner::class)
class PolicyTest {

    /**
     * This flag is set only by the dialog's agree callback.
     */
    private var agreed = false

    private fun showPolicy(): Pair<Activity, PolicyDialog> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PolicyDialog(activity) { agreed = true }.show()
        // The dialog is fetched back from ShadowDialog as the dialog last shown.
        return activity to ShadowDialog.getLatestDialog() as PolicyDialog
    }

    @Test
    fun firstStartShowsPolicyNamingTheApp_agreeRecordsConsent() {
        val (activity, dialog) = showPolicy()
        // Before any choice is made, the policy still has to be shown.
        assertTrue(PolicyDialog.shouldShowPolicy(activity))
        val text = dialog.findViewById<TextView>(R.id.app_policy_content).text.toString()
        assertTrue(text, text.contains(activity.getString(R.string.app_name)))

        dialog.findViewById<TextView>(R.id.app_policy_agree).performClick()
        assertTrue(agreed)
        assertFalse(dialog.isShowing)
        // Agreeing is recorded, so a later start would not show the policy again.
        assertFalse(PolicyDialog.shouldShowPolicy(activity))
    }

    @Test
    fun disagreeFinishesWithoutConsent() {
        val (activity, dialog) = showPolicy()
        dialog.findViewById<TextView>(R.id.app_policy_dis).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(agreed)
        // Disagreeing finishes the activity without recording consent, so the policy would be
        // shown again.
        assertTrue(PolicyDialog.shouldShowPolicy(activity))
    }

    @Test
    fun linksOpenThePolicyPages() {
        val (activity, dialog) = showPolicy()
        val appName = activity.getString(R.string.app_name)
        // Each link id is paired with the page name its URL must contain.
        for ((link, page) in listOf(R.id.app_policy_user_read to "agreement", R.id.app_policy_pri_read to "privacy")) {
            dialog.findViewById<TextView>(link).performClick()
            // nextStartedActivity removes the intent from the queue, so each pass of the loop sees
            // the intent from its own click.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(PolicyWebViewActivity::class.java.name, intent.component!!.className)
            val web = Robolectric.buildActivity(PolicyWebViewActivity::class.java, intent).setup().get()
            val url = shadowOf(web.findViewById<WebView>(R.id.policy_webview)).lastLoadedUrl
            // The app name appears unencoded as the appName query value.
            assertTrue(url, url.contains("${page}_default_app.html?appName=$appName"))
        }
    }
}
