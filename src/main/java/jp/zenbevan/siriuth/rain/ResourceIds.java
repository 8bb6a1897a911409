/*
 * Integer constants naming Android integer and boolean resources, grouped by type so loadResources
 * can pass each one to the matching Resources getter.
 */
package jp.zenbevan.siriuth.rain;

/**
 * リソースIDの一覧
 */
public final class ResourceIds {

	/**
	 * 整数リソースID
	 */
	public static final class IntegerIds{
		/**
		 * Each value has to match the app's resource table, or getInteger reads the wrong entry or
		 * fails.
		 */
		public static final int
			change_ratio=2131165185,
			drop_blue=2131165186,
			drop_count=2131165187,
			drop_depth=2131165188,
			drop_green=2131165189,
			drop_max_length=2131165190,
			drop_red=2131165191,
			drop_wake_ratio=2131165192,
			font_blur=2131165193,
			font_blur_type=2131165194,
			font_padding=2131165195,
			font_size=2131165196,
			max_drop_per_line=2131165198,
			overwrite_ratio=2131165199,
			trace_blue=2131165201,
			trace_decline=2131165202,
			trace_green=2131165203,
			trace_light=2131165204,
			trace_red=2131165205,
			wait=2131165206;
	}

	/**
	 * 真理値リソースID
	 */
	public static final class BooleanIds{
		public static final int
			is_compact=2130837505,
			is_katakana=2130837506,
			is_show_status=2130837507,
			is_symbol1=2130837508,
			is_symbol2=2130837509;
	}
}
