/*
 * Holds the layout resource id of an ad layout and the ids of the views inside it for title,
 * subtitle, body, call to action, choice and arrow. The layout id comes from the constructor; each
 * view id has a setter returning this so calls can be chained, and any id not set stays 0.
 */
package ads.container;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

//View's IDs in the ad layout
public class AdContainerIds {

    @IdRes
    public int titleId;
    @IdRes
    public int subtitleId;
    @IdRes
    public int bodyId;
    @IdRes
    public int actionId;
    @IdRes
    public int choiceId;
    @IdRes
    public int arrowId;

    @LayoutRes
    public int layoutId;

    public int getSubtitleId() {
        return subtitleId;
    }

    /**
     * No setter exists for layoutId, so this is where it is normally given, though the field
     * itself is public.
     */
    public AdContainerIds(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public AdContainerIds setSubtitleId(int subtitleId) {
        this.subtitleId = subtitleId;
        return this;
    }


    public int getActionId() {
        return actionId;
    }

    public AdContainerIds setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    public int getBodyId() {
        return bodyId;
    }

    public AdContainerIds setBodyId(int bodyId) {
        this.bodyId = bodyId;
        return this;
    }

    public int getChoiceId() {
        return choiceId;
    }

    public AdContainerIds setChoiceId(int choiceId) {
        this.choiceId = choiceId;
        return this;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public AdContainerIds setArrowId(int arrowId) {
        this.arrowId = arrowId;
        return this;
    }

    public int getArrowId() {
        return arrowId;
    }

    public int getTitleId() {
        return titleId;
    }

    public AdContainerIds setTitleId(@IdRes int titleId) {
        this.titleId = titleId;
        return this;
    }
}
