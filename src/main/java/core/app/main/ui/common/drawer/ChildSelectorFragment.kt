/*
 * Shows a bottom sheet that lists the children passed in the param_list argument. Tapping a row
 * hands that child to onChildSelected, and the separate add view calls onAddChild. The callbacks
 * are kept only in fields set through setCallbacks, not in the arguments. A sheet the system
 * recreates therefore has no callbacks and ignores taps until setCallbacks is called again.
 */
package core.app.main.ui.common.drawer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.databinding.FragmentChildSelectorBinding
import co.valmera.app.databinding.ItemChildBinding
import co.valmera.app.utils.ImageUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A parent's children (argument "param_list") to pick the one to view; the last row adds a child.
 */
class ChildSelectorFragment : BottomSheetDialogFragment() {

    companion object {
        const val tag = "ChildSelectorFragment"
    }

    private var onChildSelected: ((StudentBaseModel) -> Unit)? = null
    private var onAddChild: (() -> Unit)? = null

    fun setCallbacks(onChildSelected: (StudentBaseModel) -> Unit, onAddChild: () -> Unit) {
        this.onChildSelected = onChildSelected
        this.onAddChild = onAddChild
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentChildSelectorBinding.inflate(inflater, container, false)
        // A missing argument gives an empty list instead of a crash, and the sheet then shows only
        // the add view.
        val children = arguments?.getParcelableArrayList<StudentBaseModel>("param_list") ?: arrayListOf()
        binding.rvChildren.layoutManager = LinearLayoutManager(requireContext())
        binding.rvChildren.adapter = ChildAdapter(children)
        binding.tvAddChild.setOnClickListener { onAddChild?.invoke() }
        return binding.root
    }

    private inner class ChildAdapter(private val children: List<StudentBaseModel>) : RecyclerView.Adapter<ChildHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ChildHolder(ItemChildBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ChildHolder, position: Int) {
            val child = children[position]
            holder.binding.tvChildName.text = child.name
            ImageUtils.loadProfileImage(holder.binding.ivChild, child.imageUrl, child.name)
            // The click listener is set again on every bind, so a recycled row always reports the
            // child it is showing now.
            holder.binding.root.setOnClickListener { onChildSelected?.invoke(child) }
        }

        override fun getItemCount() = children.size
    }

    private class ChildHolder(val binding: ItemChildBinding) : RecyclerView.ViewHolder(binding.root)
}
