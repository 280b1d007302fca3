package com.evneren.gugu.libraries.filetype;

/**
 * Matching tries constants in declaration order and the first header hit wins. A more specific
 * header must come before any constant whose header it starts with or repeats. A '.' in a header
 * matches any hex digit: WEBP's header, "RIFF", four size bytes, "WEBP", precedes WAV's bare
 * "RIFF". WMV precedes ASF, whose header is a prefix of WMV's.
 */
public enum FileType {

    /**
     * Declares no headers, so matching never returns it. It is only the fallback result, and its
     * extension is "unknown".
     */
    Unknown

    // Image Type
    , JPG(new String[]{"jpg", "jpeg"}, "FFD8FF", "FFD8FFE000104A464946")
    , PNG("89504E47")
    , WEBP("52494646........57454250")
    , GIF("47494638")
    , ICO("00000100", "00000200")
    , BMP("424D")
    , TIF(new String[]{"tif", "tiff"}, "49492A00", "4D4D002A")
    , WMF("D7CDC69A", "01000900", "02000900")
    , EMF("0100000058000000")
    , DWG("41433130")
    , PSD("38425053")
    , EPS(new String[]{"eps", "ps"}, "25215053")

    // Audio Type
    , MP3("49443303","FFFB","FFFA")
    , MID("4D546864")
    , WAV("57415645", "5741564356312E30", "52494646")
    , OGG("4F676753")
    , STY("0A0B08")
    , M4A(new String[]{"m4a"}, "00000020667479704D3441")

    // Video Type
    , MP4(new String[]{"mp4", "m4v"}, "0000001866747970")
    , THREE_GP(new String[]{"3gp"}, "0000002066747970")
    , AVI("41564920")
    , RAM("2E7261FD")
    , RM(new String[] { "rm", "rmvb" }, "2E524D46")
    , MPG("000001BA", "000001B3")
    , MOV("6D6F6F76")
    , WMV("3026B2758E66CF11A6D900AA0062CE6C")
    , ASF("3026B2758E66CF11")
    , FLV("464C5601")

    // Office Document Type
    , DOCX_XLSX(new String[]{"docx", "xlsx"}, "504B0304140006")
    , PPT_DOC_XLS_MSI_DB(new String[]{"ppt", "doc", "xls", "msi", "db"}, "D0CF11E0")
    , WPD("FF575043")
    , PDF("25504446")
    , RTF("7B5C72")
    , Lotus("576F726450726F", "00001A00051004", "00001A0002100400", "00001A0000100400", "2000604060")
    , EMAIL("5265", "44656C69766572792D646174653A")
    , DBX("CFAD12FE")
    , PST("2142444E")

    // Compressed Type
    , ZIP(new String[] { "zip", "jar", "apk", "war", "aar" }, "504B0304", "504B3030")
    , RAR("52617221")
    , GZ("1F8B08")
    , ARJ("60EA")
    , XZ("FD377A585A000004E6D6B44602002101")

    // Executable Type
    , EXE_DLL(new String[] { "exe", "dll" }, "4D5A")
    , ELF(new String[] { "so" }, "7F454C4601010100")
    , SWF("465753", "435753")
    , OTF("4F54544F", "00010000000E0080000300604F532F32")
    , TTF("000100", "44434E01")

    // Misc Type
    , PWL("E3828596")
    , MDB("5374616E")
    , QDF("AC9EBD8F")
    , QBB("458600000600")
    , BIN("CC4400001810")
    , CLASS("CAFEBABE")
    , WOFF(new String[]{"woff", "woff2"}, "774F4646000100000000", "774F4632000100000000")
    , PKG("78617221001C000100000000000011A0");

    /** Relative extensions */
    private final String[] extensions;

    /** File header，start with */
    final String[] headers;


    /**
     * File Type
     * @param extensions Optional extensions, For example .jpg .jpeg
     * @param headers Hex file header, In the beginning
     */
    private FileType(String[] extensions, String... headers) {
        this.extensions = extensions;
        this.headers = headers;
    }

    /**
     * @param headers Hex file header, In the beginning
     */
    private FileType(String... headers) {
        // The extension defaults to the lowercased constant name, e.g. PNG gives "png". Constants
        // whose name is not a usable extension, such as THREE_GP, pass their own.
        this.extensions = new String[] { name().toLowerCase() };
        this.headers = headers;
    }

    /**
     * Get file extensions
     */
    public String[] getExtensions() {
        // Returns the array held by the constant itself, not a copy. Writing into it changes what
        // every later caller sees.
        return this.extensions;
    }


    /**
     * Only the listed constants count as video. Every other constant, including Unknown, returns
     * false.
     */
    public boolean isVideo() {
        switch(this) {
            case MP4:
            case THREE_GP:
            case AVI:
            case RAM:
            case RM:
            case MPG:
            case MOV:
            case WMV:
            case ASF:
            case FLV:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the listed constants count as images. Every other constant, including Unknown, returns
     * false.
     */
    public boolean isImage() {
        switch(this) {
            case JPG:
            case PNG:
            case WEBP:
            case GIF:
            case ICO:
            case BMP:
            case TIF:
            case WMF:
            case EMF:
                return true;
            default:
                return false;
        }
    }

}
