/*
 * Base activity whose onCreate inflates the layout from getLayoutId() and then calls initViews, so
 * subclasses only supply those two.
 */
package co.valmera.app.ui.mvvmbase

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews(savedInstanceState)
    }

    abstract fun getLayoutId(): Int

    abstract fun initViews(savedInstanceState: Bundle?)
}
