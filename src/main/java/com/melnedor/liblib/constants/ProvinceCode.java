/*
 * Gives a fixed list of provinces, each with a two-character code and a display name, and looks a
 * name up by code. The constants are declared in code order, so values() lists them from "01" to
 * "52".
 */
package com.melnedor.liblib.constants;

/**
 * Spanish provinces in code order. The code is the two-digit INE code, which is also the first two
 * digits of the province's postal codes.
 */
public enum ProvinceCode {
    /**
     * Accented names use Unicode escapes, so the text does not depend on the source file's
     * encoding; a display name may differ from its constant, as BALEARES shows "Illes Balears".
     */
    ALAVA("01", "\u00C1lava"),
    ALBACETE("02", "Albacete"),
    ALICANTE("03", "Alicante"),
    ALMERIA("04", "Almer\u00EDa"),
    AVILA("05", "\u00C1vila"),
    BADAJOZ("06", "Badajoz"),
    BALEARES("07", "Illes Balears"),
    BARCELONA("08", "Barcelona"),
    BURGOS("09", "Burgos"),
    CACERES("10", "C\u00E1ceres"),
    CADIZ("11", "C\u00E1diz"),
    CASTELLON("12", "Castell\u00F3n"),
    CIUDAD_REAL("13", "Ciudad Real"),
    CORDOBA("14", "C\u00F3rdoba"),
    A_CORUNA("15", "A Coru\u00F1a"),
    CUENCA("16", "Cuenca"),
    GIRONA("17", "Girona"),
    GRANADA("18", "Granada"),
    GUADALAJARA("19", "Guadalajara"),
    GIPUZKOA("20", "Gipuzkoa"),
    HUELVA("21", "Huelva"),
    HUESCA("22", "Huesca"),
    JAEN("23", "Ja\u00E9n"),
    LEON("24", "Le\u00F3n"),
    LLEIDA("25", "Lleida"),
    LA_RIOJA("26", "La Rioja"),
    LUGO("27", "Lugo"),
    MADRID("28", "Madrid"),
    MALAGA("29", "M\u00E1laga"),
    MURCIA("30", "Murcia"),
    NAVARRA("31", "Navarra"),
    OURENSE("32", "Ourense"),
    ASTURIAS("33", "Asturias"),
    PALENCIA("34", "Palencia"),
    LAS_PALMAS("35", "Las Palmas"),
    PONTEVEDRA("36", "Pontevedra"),
    SALAMANCA("37", "Salamanca"),
    SANTA_CRUZ_DE_TENERIFE("38", "Santa Cruz de Tenerife"),
    CANTABRIA("39", "Cantabria"),
    SEGOVIA("40", "Segovia"),
    SEVILLA("41", "Sevilla"),
    SORIA("42", "Soria"),
    TARRAGONA("43", "Tarragona"),
    TERUEL("44", "Teruel"),
    TOLEDO("45", "Toledo"),
    VALENCIA("46", "Valencia"),
    VALLADOLID("47", "Valladolid"),
    BIZKAIA("48", "Bizkaia"),
    ZAMORA("49", "Zamora"),
    ZARAGOZA("50", "Zaragoza"),
    CEUTA("51", "Ceuta"),
    MELILLA("52", "Melilla");

    /**
     * A String rather than an int, so the leading zero of codes such as "01" is kept.
     */
    private final String code;
    private final String name;

    ProvinceCode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * The province name for a code such as "28", or "" for null or an unknown code.
     */
    public static String getNameByCode(String code) {
        // A linear scan over the 52 values; comparing province.code.equals(code) means a null code
        // simply matches nothing.
        for (ProvinceCode province : values()) {
            // The match is exact: "28" gives "Madrid", but "8" does not give "Barcelona", because
            // its code is "08".
            if (province.code.equals(code)) {
                return province.name;
            }
        }
        return "";
    }
}
