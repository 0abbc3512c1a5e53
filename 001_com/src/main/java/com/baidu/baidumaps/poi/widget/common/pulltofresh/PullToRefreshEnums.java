package com.baidu.baidumaps.poi.widget.common.pulltofresh;

public class PullToRefreshEnums {
	/**
	 * Pull to Refresh支持的Mode.
	 */
	public enum PullToRefreshMode {

		/**
		 * Disable Pull-to-Refresh gesture
		 */
		DISABLED(0x0),

		/**
		 * Only allow the user to Pull from the start of the View. (For
		 * Vertically scrolling Views, this is the Top)
		 */
		PULL_DOWN_TO_REFRESH(0x1),

		/**
		 * Only allow the user to Pull from the end of the View. (For Vertically
		 * scrolling Views, this is the Bottom)
		 */
		PULL_UP_TO_REFRESH(0x2),

		/**
		 * Allow the user to Pull from both the start and the end of the View.
		 */
		BOTH(0x3);

        /**
		 * 根据数字返回具体mode.
		 *
		 * @param modeInt
		 *            传入数字.
		 * @return 返回mode.
		 */
		public static PullToRefreshMode fromModeInt(int modeInt) {
			PullToRefreshMode mode = null;
			switch (modeInt) {
			case 0x0:
				mode = DISABLED;
				break;
			case 0x2:
				mode = PULL_UP_TO_REFRESH;
				break;
            case 0x3:
                mode = BOTH;
                break;
			default:
			case 0x1:
                mode = PULL_DOWN_TO_REFRESH;
                break;
			}
			return mode;
		}

		/**
		 * The mode value.
		 */
		private int modeValue;

		/**
		 * Mode 构造函数.
		 *
		 * @param modeValue
		 *            新值
		 */
		private PullToRefreshMode(int modeValue) {
			this.modeValue = modeValue;
		}

		/**
		 * 判断是否为PULL_DOWN_TO_REFRESH或BOTH.
		 *
		 * @return true PULL_DOWN_TO_REFRESH或BOTH, false其他类型.
		 */
		boolean isPullDownEnabled() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		/**
		 * 判断是否为PULL_UP_TO_REFRESH或BOTH.
		 *
		 * @return true PULL_UP_TO_REFRESH或BOTH, false其他类型.
		 */
		boolean isPullUpEnabled() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}

		/**
		 * 返回mode数字.
		 *
		 * @return the int Mode
		 */
		int getModeValue() {
			return this.modeValue;
		}
	}

    /**
	 * PullToRefresh的五种状态. 空闲状态, 下拉刷新, 准备自动刷新, 刷新, 手动刷新
	 */
	public enum PullToRefreshState {
        /**
         * 空闲状态.
         */
        RESET(0x0),

        /**
         * 下拉刷新.
         */
        PULL_TO_REFRESH(0x1),

        /**
         * 准备自动刷新.
         */
        RELEASE_TO_REFRESH(0x2),

        /**
         * 刷新.
         */
        REFRESHING(0x8),

        /**
         * 手动刷新.
         */
        MANUAL_REFRESHING(0x9);

        /**
		 * 根据数字返回具体state.
		 *
		 * @param stateInt
		 *            传入数字.
		 * @return 返回state.
		 */
		public static PullToRefreshState fromStateInt(int stateInt) {
			PullToRefreshState state = null;
			switch (stateInt) {
            case 0x1:
                state = PULL_TO_REFRESH;
                break;
            case 0x2:
                state = RELEASE_TO_REFRESH;
                break;
            case 0x8:
                state = REFRESHING;
                break;
            case 0x9:
                state = MANUAL_REFRESHING;
                break;
            case 0x0:
            default:
                state = RESET;
                break;
            }
			return state;
		}

		private int stateValue;

		PullToRefreshState(int intValue) {
			this.stateValue = intValue;
		}

		int getStateValue() {
			return this.stateValue;
		}
	}
}
