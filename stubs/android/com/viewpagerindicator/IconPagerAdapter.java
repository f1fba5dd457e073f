// Small working replacement for ViewPagerIndicator's IconPagerAdapter (the library is served only as an apklib).
package com.viewpagerindicator;

/**
 * A pager adapter that gives IconPageIndicator one icon per page.
 */
public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
