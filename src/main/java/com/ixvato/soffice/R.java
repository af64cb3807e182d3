package com.ixvato.soffice;

public final class R {
	public static final class string {
		public static final int jlib_so_file_open_err			= 2131624113;
		public static final int jlib_so_not_enough_memory		= 2131624114;
		public static final int jlib_so_open_err_unsupport_file= 2131624115;
		public static final int jlib_so_open_password_error	= 2131624116;
	}
}
