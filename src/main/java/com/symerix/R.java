package com.symerix;

public final class R {
    public static final class array {
        public static final int colors=0x7f050000;
        public static final int grd=0x7f050001;
        public static final int handicap=0x7f050004;
        public static final int level=0x7f050003;
        public static final int zipic=0x7f050002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int a2=0x7f020000;
        public static final int back=0x7f020001;
        public static final int bg=0x7f020002;
        public static final int gh_closebutton=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int icon2=0x7f020005;
        public static final int boothg=0x7f020006;
        public static final int nad0=0x7f020007;
        public static final int nad1=0x7f020008;
        public static final int qp1=0x7f020009;
        public static final int qp2=0x7f02000a;
        public static final int qp3=0x7f02000b;
        public static final int qp4=0x7f02000c;
        public static final int qp5=0x7f02000d;
        public static final int qz=0x7f02000e;
        public static final int sel=0x7f02000f;
        public static final int qp6=0x7f020011;
        public static final int button=0x7f020010;
        public static final int button_game=0x7f020012;
        public static final int buttonground=0x7f020013;
        public static final int buttonground1=0x7f020014;
        public static final int gsbg=0x7f020015;
        public static final int ic_launcher=0x7f020016;
        public static final int welcome=0x7f020017;
    }
    public static final class id {
        public static final int adLayout=0x7f070003;
        public static final int bbm2=0x7f070002;
        public static final int dj0=0x7f070009;
        public static final int dj1=0x7f07000a;
        public static final int dj2=0x7f07000b;
        public static final int flip0=0x7f070006;
        public static final int flip1=0x7f070007;
        public static final int icon=0x7f070000;
        public static final int id_spinner_level=0x7f07001b;
        public static final int my=0x7f070004;
        public static final int myList=0x7f070016;
        public static final int myprog1=0x7f070011;
        public static final int myprog2=0x7f070012;
        public static final int quit=0x7f07001a;
        public static final int rg1=0x7f070008;
        public static final int rg11=0x7f070005;
        public static final int rg2=0x7f07000c;
        public static final int rz0=0x7f07000d;
        public static final int rz1=0x7f07000e;
        public static final int rz2=0x7f07000f;
        public static final int rz3=0x7f070010;
        public static final int spinner1=0x7f070013;
        public static final int spinner2=0x7f070014;
        public static final int spinner3=0x7f070015;
        public static final int spinner_handicap=0x7f07001c;
        public static final int text=0x7f070001;
        public static final int vs_canju=0x7f070019;
        public static final int vs_computer=0x7f070017;
        public static final int vs_human=0x7f070018;
    }
    public static final class layout {
        public static final int game=0x7f030002;
        public static final int list_item_icon_text=0x7f030000;
        public static final int main=0x7f030001;
        public static final int myset=0x7f030003;
        public static final int rabsel=0x7f030004;
    }
    public static final class raw {
        public static final int a=0x7f040000;
        public static final int b=0x7f040001;
        public static final int book=0x7f040002;
        public static final int c=0x7f040003;
        public static final int c0=0x7f040004;
        public static final int c1=0x7f040005;
        public static final int c10=0x7f040006;
        public static final int c11=0x7f040007;
        public static final int c12=0x7f040008;
        public static final int c13=0x7f040009;
        public static final int c14=0x7f04000a;
        public static final int c15=0x7f04000b;
        public static final int c16=0x7f04000c;
        public static final int c2=0x7f04000d;
        public static final int c3=0x7f04000e;
        public static final int c4=0x7f04000f;
        public static final int c5=0x7f040010;
        public static final int c6=0x7f040011;
        public static final int c7=0x7f040012;
        public static final int c8=0x7f040013;
        public static final int c9=0x7f040014;
        public static final int capture=0x7f04001d;
        public static final int capture2=0x7f04001e;
        public static final int check=0x7f04001f;
        public static final int check2=0x7f040020;
        public static final int click=0x7f040015;
        public static final int d=0x7f040016;
        public static final int draw=0x7f040021;
        public static final int e=0x7f040017;
        public static final int f=0x7f040018;
        public static final int g=0x7f040019;
        public static final int h=0x7f04001a;
        public static final int illegal=0x7f040022;
        public static final int item2=0x7f04001b;
        public static final int loss=0x7f040023;
        public static final int move=0x7f040024;
        public static final int move2=0x7f040025;
        public static final int press=0x7f04001c;
        public static final int rhelp=0x7f040026;
        public static final int win=0x7f040027;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int text_setting_level=0x7f060002;
    }
    public static final class style {
        public static final int NavigationButton = 0x7f080000;
    }
}
