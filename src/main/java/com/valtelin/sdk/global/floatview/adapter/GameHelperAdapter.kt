/*
 * Binds a list of MenuFunctionInfo entries into RecyclerView rows that show a localized name, an
 * optional red dot and an icon loaded with Glide. onCreateViewHolder inflates a layout found by
 * name through ResourceUtils, and the holder finds its three views by name the same way, so the
 * layout must define those ids. onBindViewHolder fills the views from the item and, when a
 * listener was given, forwards row taps with the item and the holder's position.
 */
package com.valtelin.sdk.global.floatview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.floatview.model.MenuFunctionInfo
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.listener.ItemClickListener

/**
 * 小助手列表Adapter
 */
class GameHelperAdapter(
    private val context: Context,
    private val data: List<MenuFunctionInfo>,
    private val listener: ItemClickListener<MenuFunctionInfo>?
) : RecyclerView.Adapter<GameHelperAdapter.GameHelperHolder>() {

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: GameHelperHolder, position: Int) {
        // The item is looked up with the holder's adapter position rather than the position
        // argument.
        val item = data[holder.adapterPosition]
        // The chosen name is set first as a fallback; it is replaced only when the language map
        // has a non-empty entry for the user's app language, so a map holding only "en" leaves the
        // fallback in place for any other language.
        holder.tvFunctionName.text = item.getFUNCTION_LANG_NAME_CHOOSE()
        item.getFUNCTION_LANG_NAME()?.let {
            val langName = it[UserInformation.getInstance().appLanguage]
            if (StringUtils.isNotEmpty(langName)) {
                holder.tvFunctionName.text = langName
            }
        }
        // Only the exact string "1" shows the dot; any other value, null included, hides it.
        holder.ivRedPoint.visibility =
            if ("1" == item.getHAS_RED_POINT()) View.VISIBLE else View.GONE
        // With an empty icon URL no Glide request is made; otherwise the drawable named here
        // serves as the placeholder while loading.
        if (StringUtils.isNotEmpty(item.getFUNCTION_ICON())) {
            val placeHolderDrawable = context
                .resources
                .getDrawable(ResourceUtils.getDrawableId(context, "g1_sdk_game_helper_item_bg"))
            Glide.with(context)
                .load(item.getFUNCTION_ICON())
                .apply(RequestOptions().placeholder(placeHolderDrawable))
                .into(holder.ivFunctionLogo)
        }
        listener?.let {
            holder.itemView.setOnClickListener {
                // The position is read when the tap happens, not when the row was bound.
                listener.onItemClick(holder.itemView, item, holder.adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHelperHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(ResourceUtils.getLayoutId(context, "g1_sdk_game_helper_item"), parent, false)
        return GameHelperHolder(context, itemView)
    }

    class GameHelperHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Ids are resolved by name at runtime, so these strings must match the layout's id names
         * exactly as spelled.
         */
        var tvFunctionName: TextView = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_funciton_name"))
        var ivFunctionLogo: ImageView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_function_logo"))
        var ivRedPoint: ImageView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"))
    }
}
