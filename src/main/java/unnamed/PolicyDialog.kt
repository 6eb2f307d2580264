/*
 * Shows a consent dialog that cannot be cancelled, with the app name filled in, and records
 * acceptance in the "policy_sp" preferences so that shouldShowPolicy turns false afterwards. The
 * check and the dialog are separate: showing the dialog does not check the flag itself. Agreeing
 * saves the flag, dismisses and then runs onAgree, while disagreeing finishes the host activity.
 * The two read links open PolicyWebViewActivity with a url that carries the app name.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.bytedance.novel.test.policy.PolicyWebViewActivity
import com.quickapp.zuikan.R

class PolicyDialog(private val activity: Activity, private val onAgree: (() -> Unit)?) :
    Dialog(activity) {

    companion object {
        fun shouldShowPolicy(context: Context): Boolean {
            // A missing flag reads as false, so this returns true until markPolicyShown has run.
            return !context.getSharedPreferences("policy_sp", Context.MODE_PRIVATE)
                .getBoolean("key_policy_show", false)
        }

        fun markPolicyShown(context: Context) {
            // apply() writes in the background but updates the in-memory value at once, so
            // shouldShowPolicy sees the change right away.
            context.getSharedPreferences("policy_sp", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("key_policy_show", true)
                .apply()
        }
    }

    private lateinit var contentView: TextView
    private lateinit var userReadView: TextView
    private lateinit var priReadView: TextView
    private lateinit var agreeView: TextView
    private lateinit var disAgreeView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears the default window background so only the layout draws.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.component_app_policy)

        // Neither back nor outside touches close it, so it ends only by agreeing or by the
        // activity finishing.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        contentView = findViewById(R.id.app_policy_content)
        userReadView = findViewById(R.id.app_policy_user_read)
        priReadView = findViewById(R.id.app_policy_pri_read)
        agreeView = findViewById(R.id.app_policy_agree)
        disAgreeView = findViewById(R.id.app_policy_dis)

        // app_policy is a format string, and the app name fills its placeholder.
        contentView.text = activity.resources.getString(R.string.app_policy)
            .format(AppNameProvider.getAppName(activity))

        agreeView.setOnClickListener {
            // The flag is saved before onAgree runs, so onAgree already sees shouldShowPolicy
            // return false.
            Companion.markPolicyShown(context)
            dismiss()
            onAgree?.invoke()
        }

        disAgreeView.setOnClickListener {
            // The flag stays unset, so shouldShowPolicy still returns true next time.
            activity.finish()
        }

        userReadView.setOnClickListener {
            // Both read links open the same activity and differ only in the url extra.
            val intent = Intent(activity, PolicyWebViewActivity::class.java)
            intent.putExtra(
                "url",
                "https://static.example/policy/agreement_default_app.html?appName=${
                    AppNameProvider.getAppName(
                        context
                    )
                }"
            )
            activity.startActivity(intent)
        }

        priReadView.setOnClickListener {
            val intent = Intent(activity, PolicyWebViewActivity::class.java)
            intent.putExtra(
                "url",
                "https://static.example/policy/privacy_default_app.html?appName=${
                    AppNameProvider.getAppName(
                        context
                    )
                }"
            )
            activity.startActivity(intent)
        }
    }
}
