package com.belvanex.service;

public final class R
{
    private R()
    {
    }

    public static final class string
    {
        private string()
        {
        }

        public static final int app_name = 0x7f0f00dc; // string
        public static final int miniAPlus_P_0_4_NORMAL = 0x7f0f0204; // string
        public static final int mini_G_0_4_GOOD = 0x7f0f0209; // string
        public static final int mini_G_0_4_NORMAL = 0x7f0f020a; // string
        public static final int mini_G_0_4_SUPERIOR = 0x7f0f020b; // string
        public static final int mini_P_0_4_GOOD = 0x7f0f020c; // string
        public static final int miniAPlus_T_0_4_NORMAL = 0x7f0f0207; // string
        public static final int miniAPlus_T_0_4_SUPERIOR = 0x7f0f0208; // string
        public static final int mini_P_0_4_NORMAL = 0x7f0f020d; // string
        public static final int mini_P_0_4_SUPERIOR = 0x7f0f020e; // string
        public static final int mini_T_0_4_GOOD = 0x7f0f020f; // string
        public static final int mini_T_0_4_NORMAL = 0x7f0f0210; // string
        public static final int mini_T_0_4_SUPERIOR = 0x7f0f0211; // string
        public static final int mini_share_params = 0x7f0f0212; // string
        public static final int NanoW_G_0_4_GOOD = 0x7f0f004a; // string
        public static final int NanoW_G_0_4_NORMAL = 0x7f0f004b; // string
        public static final int NanoW_G_0_4_SUPERIOR = 0x7f0f004c; // string
        public static final int NanoW_P_0_4_GOOD = 0x7f0f004d; // string
        public static final int NanoW_P_0_4_NORMAL = 0x7f0f004e; // string
        public static final int NanoW_P_0_4_SUPERIOR = 0x7f0f004f; // string
        public static final int NanoW_T_0_4_GOOD = 0x7f0f0050; // string
        public static final int NanoW_T_0_4_NORMAL = 0x7f0f0051; // string
        public static final int NanoW_T_0_4_SUPERIOR = 0x7f0f0052; // string
        public static final int NanoW_share_params = 0x7f0f0053; // string
        public static final int miniAPlus_G_0_4_GOOD = 0x7f0f0200; // string
        public static final int miniAPlus_G_0_4_NORMAL = 0x7f0f0201; // string
        public static final int miniAPlus_G_0_4_SUPERIOR = 0x7f0f0202; // string
        public static final int miniAPlus_P_0_4_GOOD = 0x7f0f0203; // string
        public static final int miniAPlus_P_0_4_SUPERIOR = 0x7f0f0205; // string
        public static final int miniAPlus_T_0_4_GOOD = 0x7f0f0206; // string
        public static final int share_params = 0x7f0f0291; // string
    }
}
