/*
 * Maps each source system code to a display description and the fully qualified name of the class
 * that handles its data. Callers look up a constant by code through getInterfaceByCode and then
 * read getImpl to get that class name. Several hotel, ticketing and parking codes share one
 * handler, so the code, not the handler, tells the systems apart.
 */
package kd.imc.sim.common.constant;

public enum BillCenterSystemEnum {

    //opera系统
    SYSTEM_OPERA("Opera", "Opera", "OperaDataImpl"),
    SYSTEM_OPERA_GZCLXJH("GZCLXJH", "Opera示例甲酒店", "OperaDataImpl"),
    SYSTEM_OPERA_CHIMEL("CHIMEL", "Opera示例酒店", "OperaDataImpl"),
    SYSTEM_OPERA_PANDAH("PANDAH", "Opera熊猫酒店", "OperaDataImpl"),
    SYSTEM_OPERA_HQBH("HQBH", "Opera横琴湾酒店", "OperaDataImpl"),
    SYSTEM_OPERA_PH("PH", "Opera企鹅酒店", "OperaDataImpl"),
    SYSTEM_OPERA_CH("CH", "Opera马戏酒店", "OperaDataImpl"),
    SYSTEM_OPERA_YH("YH", "Opera迎海公寓", "OperaDataImpl"),
    SYSTEM_OPERA_MSH("MSH", "Opera飞船酒店", "OperaDataImpl"),

    //Hero系统
    SYSTEM_HERO_GZCLXJH1("GZCLXJH1", "Hero示例甲酒店", "HeroGourmetSysDataImpl"),
    SYSTEM_HERO_PANDAH1("PANDAH1", "Hero熊猫酒店", "HeroGourmetSysDataImpl"),
    SYSTEM_HERO_MSH1("MSH1", "Hero飞船酒店", "HeroGourmetSysDataImpl"),
    //Gourmet系统
    SYSTEM_GOURMET_CHIMEL1("CHIMEL1", "Gourmate示例酒店", "HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_HQBH1("HQBH1", "Gourmate横琴湾酒店", "HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_PH1("PH1", "Gourmate企鹅酒店", "HeroGourmetSysDataImpl"),
    SYSTEM_GOURMET_CH1("CH1", "Gourmate马戏酒店", "HeroGourmetSysDataImpl"),

    //富基系统
    SYSTEM_FU_JI("CLFJ", "CLFJ富基零售", "FuJiSysDataImpl"),

    //环企系统
    SYSTEM_GALA_PW("GALA-PW", "环企票务", "GalaSysDataImpl"),
    SYSTEM_GALA_GZPW("GZPW", "GZPW环企票务", "GalaSysDataImpl"),
    SYSTEM_GALA_ZHPW("ZHPW", "ZHPW环企票务", "GalaSysDataImpl"),
    SYSTEM_GALA_CY("GALA-CY", "环企餐饮", "GalaSysDataImpl"),
    SYSTEM_GALA_GZCY("GZCY", "GZCY环企餐饮", "GalaSysDataImpl"),
    SYSTEM_GALA_ZHCY("ZHCY", "ZHCY环企餐饮", "GalaSysDataImpl"),

    SYSTEM_FU_SHI_IMAGE("FuShiImage", "富士影像系统", "FuShiImageDataImpl"),
    
    //捷顺停车系统
    SYSTEM_JIE_SHUN("JieShun", "捷顺停车", "JieShunDataImpl"),
    
    SYSTEM_JIE_SHUN_GZPK("GZPK", "GZPK捷顺停车", "JieShunDataImpl"),
    
    SYSTEM_JIE_SHUN_ZHPK("ZHPK", "ZHPK捷顺停车", "JieShunDataImpl"),
    
    //9999中台
    SYSTEM_CENTER_ELECTRONICS_9999("9999", "9999中台", "CenterElectronicsDataImpl"),
    
    SYSTEM_NEW_TAX("QYPW", "新票务系统", "NewTaxSysDataImpl");


    /**
     * Stores the handler as implPackage plus the short name; for example, OperaDataImpl becomes
     * kd.imc.sim.billcenter.sys.impl.OperaDataImpl.
     */
    BillCenterSystemEnum(String code, String desc, String impl) {
        this.code = code;
        this.desc = desc;
        this.impl = implPackage + impl;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument exactly, case included. An unknown or null code yields null, so callers must check
     * the result before calling getImpl.
     */
    public static BillCenterSystemEnum getInterfaceByCode(String code) {
        for (BillCenterSystemEnum apiCode : BillCenterSystemEnum.values()) {
            if (apiCode.getCode().equals(code)) {
                return apiCode;
            }
        }
        return null;
    }

    /**
     * Must stay a compile-time constant, because an enum constructor may read a static field only
     * when it is a constant variable, and this one is read while the constants above are built.
     */
    public static final String implPackage = "kd.imc.sim.billcenter.sys.impl.";

    private String code;
    private String desc;
    private String impl;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getImpl() {
        return impl;
    }
}
