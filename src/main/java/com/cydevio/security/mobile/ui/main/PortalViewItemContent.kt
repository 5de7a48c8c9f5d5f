/*
 * Composable cell for one portal entry in the lazy grid: a centered column with the circular app
 * icon above a single-line name. The cell draws its own dividers behind itself through
 * PortalViewDividerDrawer, which needs the index and the total count to place them. A tap
 * dispatches HandlerPortalItem with the entry to the activity's view model.
 */
package com.cydevio.security.mobile.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.cydevio.security.mobile.R
import com.cydevio.security.mobile.bean.PortalInfo
import com.cydevio.security.mobile.ext.SpacerHeightOrWidth

/**
 * @Desc 门户列表单项：图标与应用名
 *
 */
class PortalViewItemContent(
    private val items: List<*>,
    private val activity: MainActivity,
    private val dividerColor: Color,
    private val dataLength: Int
):@Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyGridItemScope,
        index: Int
    ) {
        // Every list entry must be a PortalInfo; anything else makes this cast throw
        // ClassCastException.
        val portalInfo = items[index] as PortalInfo

        // drawBehind paints the dividers under the content, and the clickable area covers the
        // whole column, spacing included.
        Column(modifier = Modifier
            .drawBehind(PortalViewDividerDrawer(index, activity, dividerColor, dataLength))
            .clickable { activity.viewModel.dispatch(MainIntent.HandlerPortalItem(portalInfo)) },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SpacerHeightOrWidth(30f)

            // Coil loads iconUrl with a crossfade and a circle crop into a 60dp box, showing
            // default_img while loading and if the load fails.
            AsyncImage(
                model = ImageRequest
                    .Builder(LocalContext.current)
                    .data(portalInfo.iconUrl)
                    .crossfade(true)
                    .transformations(CircleCropTransformation())
                    .build(), contentDescription = "",
                modifier = Modifier.size(60.dp),
                placeholder = painterResource(id = R.drawable.default_img),
                error = painterResource(id = R.drawable.default_img),
                )
            SpacerHeightOrWidth(20f)
            // Long names stay on one line and end with an ellipsis, centered between 10dp side
            // paddings.
            Text(
                text = portalInfo.appName,
                modifier = Modifier
                    .padding(horizontal = 10.dp)
                    .fillMaxWidth(),
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                style = TextStyle(color = colorResource(id = R.color.c_666666)),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            SpacerHeightOrWidth(20f)
        }
    }
}
