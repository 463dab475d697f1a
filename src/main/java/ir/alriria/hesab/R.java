package ir.alriria.hesab;

public final class R {
  private R() {}

  public static final class drawable {
    public static int bg_widget_accent = 0x7f07004f;

    public static int bg_widget_card = 0x7f070050;

    public static int bg_widget_danger = 0x7f070051;

    public static int bg_widget_icon_circle = 0x7f070052;

    public static int bg_widget_tile = 0x7f070053;

    public static int bg_widget_warn = 0x7f070054;

    public static int ic_hesab_mark = 0x7f070063;

    public static int ic_launcher_background = 0x7f070064;

    public static int ic_launcher_foreground = 0x7f070065;

    public static int ic_launcher_monochrome = 0x7f070066;

    public static int ic_widget_check = 0x7f070067;

    public static int ic_widget_expense = 0x7f070068;

    public static int ic_widget_inventory = 0x7f070069;

    public static int ic_widget_pos = 0x7f07006a;

    public static int ic_widget_refresh = 0x7f07006b;

    private drawable() {}
  }

  public static final class font {
    public static int inter_bold = 0x7f080000;

    public static int inter_medium = 0x7f080001;

    public static int inter_regular = 0x7f080002;

    public static int inter_semibold = 0x7f080003;

    public static int vazirmatn_bold = 0x7f080004;

    public static int vazirmatn_medium = 0x7f080005;

    public static int vazirmatn_regular = 0x7f080006;

    public static int vazirmatn_semibold = 0x7f080007;

    private font() {}
  }

  public static final class id {
    public static int w_btn_pos = 0x7f0900ce;

    public static int w_btn_refresh = 0x7f0900cf;

    public static int w_cash_total = 0x7f0900d0;

    public static int w_inv_count = 0x7f0900d1;

    public static int w_root = 0x7f0900d2;

    public static int w_shop_name = 0x7f0900d3;

    public static int w_today_profit = 0x7f0900d4;

    public static int w_today_sales = 0x7f0900d5;

    public static int wa_btn_refresh = 0x7f0900d6;

    public static int wa_check_box = 0x7f0900d7;

    public static int wa_check_count = 0x7f0900d8;

    public static int wa_check_detail = 0x7f0900d9;

    public static int wa_low_box = 0x7f0900da;

    public static int wa_low_count = 0x7f0900db;

    public static int wa_low_detail = 0x7f0900dc;

    public static int wq_checks = 0x7f0900de;

    public static int wq_expense = 0x7f0900df;

    public static int wq_inventory = 0x7f0900e0;

    public static int wq_pos = 0x7f0900e1;

    private id() {}
  }

  public static final class layout {
    public static int widget_alerts = 0x7f0c0029;

    public static int widget_quick_actions = 0x7f0c002a;

    public static int widget_sales_summary = 0x7f0c002b;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0e001e;

    public static int widget_alerts_desc = 0x7f0e007f;

    public static int widget_alerts_label = 0x7f0e0080;

    public static int widget_quick_desc = 0x7f0e0081;

    public static int widget_quick_label = 0x7f0e0082;

    public static int widget_sales_desc = 0x7f0e0083;

    public static int widget_sales_label = 0x7f0e0084;

    private string() {}
  }

  public static final class style {
    public static int Theme_RadifHesab = 0x7f0f010e;

    private style() {}
  }

  public static final class xml {
    public static int widget_alerts_info = 0x7f110000;

    public static int widget_quick_info = 0x7f110001;

    public static int widget_sales_info = 0x7f110002;

    private xml() {}
  }
}
