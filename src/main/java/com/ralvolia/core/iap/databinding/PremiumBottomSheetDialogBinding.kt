/*
 * Binds the hero image and headline of the premium sheet. Setting either property marks the
 * binding dirty and requests a rebind. executeBindings then pushes both values to their views
 * through BindingAdapters.
 */
package com.ralvolia.core.iap.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.google.android.material.appbar.MaterialToolbar
import com.ralvolia.core.iap.R

/** The data binding of layout/premium_bottom_sheet_dialog, as the data binding compiler would write it. */
class PremiumBottomSheetDialogBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    val toolbar: MaterialToolbar = root.findViewById(R.id.toolbar)!!
    val detailsList: LinearLayout = root.findViewById(R.id.details_list)!!
    val priceList: LinearLayout = root.findViewById(R.id.price_list)!!
    private val heroView: ImageView = root.findViewById(R.id.hero)!!
    private val headlineView: TextView = root.findViewById(R.id.headline)!!
    /**
     * True from construction, so the first pending-bindings check reports work to do.
     */
    private var dirty = true

    var hero: Int = 0
        set(value) {
            field = value
            invalidateAll()
        }

    var headline: String? = null
        set(value) {
            field = value
            invalidateAll()
        }

    init {
        setRootTag(root)
    }

    /**
     * Clears the flag before binding, so a property set during binding schedules another pass.
     */
    override fun executeBindings() {
        dirty = false
        BindingAdapters.bindImageResource(heroView, hero)
        BindingAdapters.bindHtmlText(headlineView, headline)
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings() = dirty
    /**
     * No observable fields or variables; values change only through hero and headline.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun setVariable(variableId: Int, value: Any?) = false
}
