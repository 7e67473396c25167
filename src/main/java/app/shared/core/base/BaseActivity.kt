/*
 * Works with the framework action bar: setToolbarTitle sets the title and up arrow, and does
 * nothing without an action bar. Choosing home finishes the activity.
 */
package app.shared.core.base

import android.view.MenuItem
import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity() {

    fun setToolbarTitle(title: String, showBack: Boolean) {
        actionBar?.title = title
        actionBar?.setDisplayHomeAsUpEnabled(showBack)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
