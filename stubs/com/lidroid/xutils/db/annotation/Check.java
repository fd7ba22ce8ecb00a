// Stand-in for xUtils 2's column annotation com.lidroid.xutils.db.annotation.Check (only its type is named).
package com.lidroid.xutils.db.annotation;

public @interface Check {
}
