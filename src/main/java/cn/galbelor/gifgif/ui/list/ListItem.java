/*
 * Base list entry that holds a gif package, a topic and row display flags. As a level-1, type-1
 * expandable item, it is the kind of child a GroupItem's add methods take.
 */
package cn.galbelor.gifgif.ui.list;

import cn.galbelor.gifgif.json.GifPackageJson;
import cn.galbelor.gifgif.json.TopicJson;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Both overrides return 1 here. GroupItem returns 0 from both, and GifGridItem returns 2 from getItemType().
 */
public class ListItem extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity {

    public GifPackageJson gifPackage;

    public TopicJson topic;

    public boolean checked;

    /**
     * Starts true, while every other flag here starts false.
     */
    public boolean enabled = true;

    public boolean showDivider;

    public boolean noColumnSpacing, hasBottomSpacing;

    @Override
    public int getLevel() {
        return 1;
    }

    @Override
    public int getItemType() {
        return 1;
    }

}
