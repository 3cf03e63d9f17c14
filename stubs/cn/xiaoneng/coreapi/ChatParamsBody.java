// Stand-in for the Xiaoneng customer-chat SDK (cn.xiaoneng.coreapi.ChatParamsBody): the parameters of a chat window (start page, ERP parameter and the goods shown).
package cn.xiaoneng.coreapi;

public class ChatParamsBody {

    public String startPageTitle;
    public String startPageUrl;
    public String erpParam;
    public int clickurltoshow_type;
    public final ItemParams itemparams = new ItemParams();

    public static class ItemParams {
        public int appgoodsinfo_type;
        public int clientgoodsinfo_type;
        public int clicktoshow_type;
        public String itemparam;
        public String goods_id;
    }
}
