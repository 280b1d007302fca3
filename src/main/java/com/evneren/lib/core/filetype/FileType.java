package com.evneren.lib.core.filetype;

/**
 * 常见文件头信息：
 *
 * <ul>
 *     <li>JPEG (jpg)，文件头：FFD8FF<br>
 *     <li>PNG (png)，文件头：89504E47<br>
 *     <li>WebP (webp)，文件头：52494646<br>
 *     <li>GIF (gif)，文件头：47494638<br>
 *     <li>ICO，文件头：00000100<br>
 *     <li>TIFF (tif)，文件头：49492A00<br>
 *     <li>Windows3.x 位图 (bmp)，文件头：424D<br>
 *     <li>Windows 元文件 (wmf)，文件头：D7CDC69A<br>
 *     <li>增强型 Windows 元文件 (emf)，文件头：01000000<br>
 *     <li>AutoCAD 图形文件 (dwg)，文件头：41433130
 *     <li>Adobe Photoshop (psd)，文件头：38425053<br>
 *     <li>Rich Text Format (rtf)，文件头：7B5C727466<br>
 *     <li>XML (xml)，文件头：3C3F786D6C<br>
 *     <li>HTML (html)，文件头：68746D6C3E<br>
 *     <li>Email [thorough only] (eml)，文件头：44656C69766572792D646174653A<br>
 *     <li>Outlook Express (dbx)，文件头：CFAD12FEC5FD746F<br>
 *     <li>Outlook (pst)，文件头：2142444E<br>
 *     <li>MS Word/Excel (xls.or.doc)，文件头：D0CF11E0<br>
 *     <li>MS Access (mdb)，文件头：5374616E64617264204A<br>
 *     <li>WordPerfect (wpd)，文件头：FF575043<br>
 *     <li>Postscript (eps.or.ps)，文件头：252150532D41646F6265<br>
 *     <li>Adobe Acrobat (pdf)，文件头：255044462D312E<br>
 *     <li>Quicken (qdf)，文件头：AC9EBD8F<br>
 *     <li>Windows Password (pwl)，文件头：E3828596<br>
 *     <li>ZIP Archive (zip)，文件头：504B0304<br>
 *     <li>RAR Archive (rar)，文件头：52617221<br>
 *     <li>Wave (wav)，文件头：57415645<br>
 *     <li>AVI (avi)，文件头：41564920<br>
 *     <li>Real Audio (ram)，文件头：2E7261FD<br>
 *     <li>Real Media (rm)，文件头：2E524D46<br>
 *     <li>MPEG (mpg)，文件头：000001BA<br>
 *     <li>MPEG (mpg)，文件头：000001B3<br>
 *     <li>Quicktime (mov)，文件头：6D6F6F76<br>
 *     <li>Windows Media (asf)，文件头：3026B2758E66CF11<br>
 *     <li>MIDI (mid)，文件头：4D546864<br>
 *     <li>Autodesk Reference (xrf)，文件头：01080000或01080700或00004949<br>
 *     <li>Windows 注册表 (默认文件名　N/A)，文件头：CF9FF0D7<br>
 *     <li>令牌安全词典 (dct)，文件头：56767F7F<br>
 *     <li>Lotus 123(Version 1-2.6)						<br>
 *     <li>Lotus 123(Version 1)			00001A0000100400<br>
 *     <li>Lotus 123(Version 2-R)			00001A0002100400<br>
 *     <li>Lotus 123(Version 3)			00001A0005100400<br>
 *     <li>Lotus 123(Version 4+)			00001A0005100400<br>
 *     <li>Charts								02<br>
 *     <li>SmartWare file						20005840	<br>
 *     <li>Exported File						576F726450726F	<br>
 *     <li>Windows Journal					0908		<br>
 *     <li>Windows Registry File			68<br>
 *     <li>Binary Files							7F45			<br>
 *     <li>Properties File						EFEFEF<br>
 *     <li>mIRC Configuration 				0F2B0000		<br>
 *     <li>Audio Interchange File			464F524D		<br>
 *     <li>Object desktop Application	4C420000		<br>
 *     <li>eMule 								0E0F0100		<br>
 *     <li>File Shortcut [XP] 				4C000000<br>
 *     <li>File Shortcut [98] 				FF<br>
 *     <li>Compiled HTML Help File			49545346<br>
 *     <li>tar-Tape Archive-171				1F9D90<br>
 *     <li>tar-Tape Archive-172				1FA080<br>
 *     <li>tar-Tape Archive-153				1FA001<br>
 *     <li>StuffIt(SIT)		7374756666497420		<br>
 *     <li>Quicken						5155494F5001<br>
 *     <li>Outlook 98 						0300<br>
 *     <li>Uuencoded Bin Base64 			5879					<br>
 *     <li>Extractor header				DF03<br>
 *     <li>MS Generic DB Format 		000000100000<br>
 *     <li>LZH Compressed Arch. 		2D6C68-<br>
 *     <li>GZIPped File					1F8B08<br>
 *     <li>bzip 2.0 compressed file		425A68<br>
 *     <li>CD Rom Image					4344303031<br>
 *     <li>RealNetworks/Perfect3D ... 5AFEFADA etc.<br>
 *     <li>Math CAD	5541541A<br>
 *     <li>.NET Assembly Cache File (.ini & .dat)	57696E646F7773204D656469612F506C6179657220536561726368<br>
 * </ul>
 */
public enum FileType {
    /**
     * Unknown has no headers, so header matching never returns it. Its extension is "unknown".
     */
    Unknown,
    /**
     * Declaration order matters, because FileTypeUtils returns the first type with a matching
     * header. Where two headers are equal, or one is a prefix of the other, the earlier constant
     * wins.
     */
    JPG(new String[]{"jpg", "jpeg"}, "FFD8FF", "FFD8FFE000104A464946"),
    PNG("89504E47"),
    /**
     * "RIFF", four size bytes, then "WEBP"; a '.' matches any hex digit. WAV's bare "RIFF" header
     * comes later, so it takes the other RIFF files.
     */
    WEBP("52494646........57454250"),
    GIF("47494638"),
    ICO("00000100", "00000200"),
    BMP("424D"),
    TIF(new String[]{"tif", "tiff"}, "49492A00", "4D4D002A"),
    WMF("D7CDC69A", "01000900", "02000900"),
    EMF("0100000058000000"),
    DWG("41433130"),
    PSD("38425053"),
    EPS(new String[]{"eps", "ps"}, "25215053"),
    MP3("49443303", "FFFB", "FFFA"),
    MID("4D546864"),
    WAV("57415645", "5741564356312E30", "52494646"),
    OGG("4F676753"),
    STY("0A0B08"),
    M4A(new String[]{"m4a"}, "00000020667479704D3441"),
    AMR("2321414D52"),
    MP4(new String[]{"mp4", "m4v"}, "0000001866747970"),
    THREE_GP(new String[]{"3gp"}, "0000002066747970"),
    AVI("41564920"),
    RAM("2E7261FD"),
    RM(new String[]{"rm", "rmvb"}, "2E524D46"),
    MPG("000001BA", "000001B3"),
    MOV("6D6F6F76"),
    /**
     * Declared before ASF because ASF's header is a prefix of this one. If ASF came first, WMV
     * would never be returned.
     */
    WMV("3026B2758E66CF11A6D900AA0062CE6C"),
    ASF("3026B2758E66CF11"),
    FLV("464C5601"),
    /**
     * Declared before ZIP, whose "504B0304" is a prefix of this header. The longer header
     * therefore wins.
     */
    DOCX_XLSX(new String[]{"docx", "xlsx"}, "504B0304140006"), // 上面是微软office2007的情况，是由一个（".xml", ".rels"）文件组成的压缩文件，所以这种情况跟压缩文件是一样的
    PPT_DOC_XLS_MSI_DB(new String[]{"ppt", "doc", "xls", "msi", "db"}, "D0CF11E0"), // 实际上是用微软复合二进制文件(CFBF)的容器来存放这种文件的内容，而office2007和iWork09就不一样了
    WPD("FF575043"),
    PDF("25504446"),
    RTF("7B5C72"), // Rich Text Format
    Lotus("576F726450726F", "00001A00051004", "00001A0002100400", "00001A0000100400", "2000604060"),
    EMAIL("5265", "44656C69766572792D646174653A"),
    DBX("CFAD12FE"),
    PST("2142444E"),
    ZIP(new String[]{"zip", "jar", "apk", "war", "aar"}, "504B0304", "504B3030"),
    RAR("52617221"),
    GZ("1F8B08"), // tar.gz
    ARJ("60EA"),
    XZ("FD377A585A000004E6D6B44602002101"),
    EXE_DLL(new String[]{"exe", "dll"}, "4D5A"),
    ELF(new String[]{"so"}, "7F454C4601010100"), // 跟"so"后缀没有直接关系，只是符合ELF
    SWF("465753", "435753"), // Flash .swf文件支持压缩，是无损压缩，而且开关在文件头里面，所以它有两个头信息
    OTF("4F54544F", "00010000000E0080000300604F532F32"),
    TTF("000100", "44434E01"), // true type fonts
    PWL("E3828596"),
    MDB("5374616E"),
    QDF("AC9EBD8F"),
    QBB("458600000600"),
    BIN("CC4400001810"),
    CLASS("CAFEBABE"),
    WOFF(new String[]{"woff", "woff2"}, "774F4646000100000000", "774F4632000100000000"),
    PKG("78617221001C000100000000000011A0"), // 用于MAC OS X install package.
    ;

    private final String[] extensions;
    /**
     * Package-private so FileTypeUtils can read it. Entries must be uppercase hex, because the
     * input hex is uppercased before comparing.
     */
    final String[] headers;

    FileType(String[] extensions, String... headers) {
        this.extensions = extensions;
        this.headers = headers;
    }

    /**
     * The single extension is the lowercased constant name, for example PNG gives "png" and Lotus
     * gives "lotus". Names like THREE_GP use the other constructor to supply a usable extension.
     */
    FileType(String... headers) {
        this.extensions = new String[] {name().toLowerCase()};
        this.headers = headers;
    }

    /**
     * Returns the stored array itself, not a copy, so writes to it change the enum constant for
     * every caller.
     */
    public String[] getExtensions() {
        return extensions;
    }

    /**
     * 判断是否是视频文件类型
     */
    public boolean isVideo() {
        // Only these ten types count.
        switch (this) {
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
     * 判断是否是图片文件类型
     */
    public boolean isImage() {
        // Only these nine types count; PSD, for example, returns false.
        switch (this) {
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
