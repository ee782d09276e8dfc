package geometry;

import android.graphics.RectF;

public abstract class RectPositioner {
	/**
	 * 根据Rect布局对象前景
	 * @param target 目标图像
	 * @param width 可布局区域宽
	 * @param height 可布局区域高度
	 * @param rect 布局空间
	 * @param mapper 将布局空间换算为内空
	 */
	public void layoutInRect(Target target,
			float width, float height, RectF rect, RectMapper mapper) {
		// The mapper turns the rectangle into a single padding value, which the subclass layout
		// then uses.
		layout(target, width, height, mapper.map(rect));
	}
	/**
	 * 根据内空布局对象前景
	 * @param target 目标图像
	 * @param width 可布局区域宽度
	 * @param height 可布局区域高度
	 * @param padding 内空
	 */
	public abstract void layout(Target target, float width, float height, float padding);
}
