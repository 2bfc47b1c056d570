/*
 * A plain holder of text values in three groups, told apart by their name prefixes: note fields,
 * bookmark fields and Ann/ann fields. Each field is a String with one getter and one setter, and
 * no method reads or changes any other field, so callers fill and read the groups independently.
 * Unset fields stay null, and the getters hand that null straight back. Numbers and flags such as
 * positions, offsets, sync and deleted markers are kept as raw text, so parsing and validation
 * fall to whoever calls the getters.
 */
package com.talmetia.vachnamrut.adapter;

public class Getsetforsyncdata {
    /**
     * Fields have package-private access, so code in this package can read or write them directly
     * without going through the setters below.
     */
    String notefilenameindex, noteid, noteuserid, notevartaname, noteindexvalue, notecontent,
            notefilepath, noteissync, noteisdeleted,bookmarkid,bookmarkfilename,
            bookmarkscrollposition,bookmarkvartaname,bookmarkuserid,bookmarkvartapos,
            bookmarkissync,bookmarkisdeleted,bookmarkfilenameindex,
            Annid,Annindexvalue,Annstartpos,Annendpos,Annhashighlight,
            Annhasnote,Annnotedesc,Annvartaname,Annwordname,Annwordoffset,Annuserid,
            Annissync,Annisdeleted,annfilenameindex;

    /**
     * Returns the stored text as is, or null if the setter was never called; later getters follow
     * the same pattern.
     */
    public String getNotefilenameindex() {
        return notefilenameindex;

    }

    /**
     * Accepts any string, including null or empty, with no checks.
     */
    public void setNotefilenameindex(String notefilenameindex) {
        this.notefilenameindex = notefilenameindex;
    }

    public String getBookmarkfilenameindex() {
        return bookmarkfilenameindex;
    }

    public void setBookmarkfilenameindex(String bookmarkfilenameindex) {
        this.bookmarkfilenameindex = bookmarkfilenameindex;
    }

    public String getAnnfilenameindex() {
        return annfilenameindex;
    }

    /**
     * The field here is lowercase like its parameter, so this. is needed to avoid assigning the
     * parameter to itself.
     */
    public void setAnnfilenameindex(String annfilenameindex) {
        this.annfilenameindex = annfilenameindex;
    }

    public String getNoteid() {
        return noteid;
    }

    public void setNoteid(String noteid) {
        this.noteid = noteid;
    }

    public String getNoteuserid() {
        return noteuserid;
    }

    public void setNoteuserid(String noteuserid) {
        this.noteuserid = noteuserid;
    }

    public String getNotevartaname() {
        return notevartaname;
    }

    public void setNotevartaname(String notevartaname) {
        this.notevartaname = notevartaname;
    }

    public String getNoteindexvalue() {
        return noteindexvalue;
    }

    public void setNoteindexvalue(String noteindexvalue) {
        this.noteindexvalue = noteindexvalue;
    }

    public String getNotecontent() {
        return notecontent;
    }

    public void setNotecontent(String notecontent) {
        this.notecontent = notecontent;
    }

    public String getNotefilepath() {
        return notefilepath;
    }

    public void setNotefilepath(String notefilepath) {
        this.notefilepath = notefilepath;
    }

    /**
     * The sync flag is plain text, so a value like "1" and "true" are both stored unchanged and
     * their meaning depends on the reader.
     */
    public String getNoteissync() {
        return noteissync;
    }

    public void setNoteissync(String noteissync) {
        this.noteissync = noteissync;
    }

    public String getNoteisdeleted() {
        return noteisdeleted;
    }

    /**
     * Like the sync flag, the deleted marker is stored without conversion or checking.
     */
    public void setNoteisdeleted(String noteisdeleted) {
        this.noteisdeleted = noteisdeleted;
    }

    public String getBookmarkid() {
        return bookmarkid;
    }

    public void setBookmarkid(String bookmarkid) {
        this.bookmarkid = bookmarkid;
    }

    public String getBookmarkfilename() {
        return bookmarkfilename;
    }

    public void setBookmarkfilename(String bookmarkfilename) {
        this.bookmarkfilename = bookmarkfilename;
    }

    public String getBookmarkvartaname() {
        return bookmarkvartaname;
    }

    public void setBookmarkvartaname(String bookmarkvartaname) {
        this.bookmarkvartaname = bookmarkvartaname;
    }

    /**
     * The scroll position is text, so a caller must parse it before using it as a number, and a
     * value that is not numeric fails only at that point.
     */
    public String getBookmarkscrollposition() {
        return bookmarkscrollposition;
    }

    public void setBookmarkscrollposition(String bookmarkscrollposition) {
        this.bookmarkscrollposition = bookmarkscrollposition;
    }

    public String getBookmarkvartapos() {
        return bookmarkvartapos;
    }

    public void setBookmarkvartapos(String bookmarkvartapos) {
        this.bookmarkvartapos = bookmarkvartapos;
    }

    public String getBookmarkuserid() {
        return bookmarkuserid;
    }

    public void setBookmarkuserid(String bookmarkuserid) {
        this.bookmarkuserid = bookmarkuserid;
    }

    public String getBookmarkissync() {
        return bookmarkissync;
    }

    public void setBookmarkissync(String bookmarkissync) {
        this.bookmarkissync = bookmarkissync;
    }

    public String getBookmarkisdeleted() {
        return bookmarkisdeleted;
    }

    public void setBookmarkisdeleted(String bookmarkisdeleted) {
        this.bookmarkisdeleted = bookmarkisdeleted;
    }

    public String getAnnid() {
        return Annid;
    }

    /**
     * The field name starts with a capital letter and the parameter does not, so they differ and a
     * plain assignment without this. reaches the field.
     */
    public void setAnnid(String annid) {
        Annid = annid;
    }

    public String getAnnindexvalue() {
        return Annindexvalue;
    }

    public void setAnnindexvalue(String annindexvalue) {
        Annindexvalue = annindexvalue;
    }

    public String getAnnstartpos() {
        return Annstartpos;
    }

    /**
     * Start and end positions are set separately and never compared, so nothing keeps the start at
     * or before the end.
     */
    public void setAnnstartpos(String annstartpos) {
        Annstartpos = annstartpos;
    }

    public String getAnnendpos() {
        return Annendpos;
    }

    public void setAnnendpos(String annendpos) {
        Annendpos = annendpos;
    }

    public String getAnnhashighlight() {
        return Annhashighlight;
    }

    public void setAnnhashighlight(String annhashighlight) {
        Annhashighlight = annhashighlight;
    }

    public String getAnnhasnote() {
        return Annhasnote;
    }

    public void setAnnhasnote(String annhasnote) {
        Annhasnote = annhasnote;
    }

    public String getAnnnotedesc() {
        return Annnotedesc;
    }

    public void setAnnnotedesc(String annnotedesc) {
        Annnotedesc = annnotedesc;
    }

    public String getAnnvartaname() {
        return Annvartaname;
    }

    public void setAnnvartaname(String annvartaname) {
        Annvartaname = annvartaname;
    }

    public String getAnnwordname() {
        return Annwordname;
    }

    public void setAnnwordname(String annwordname) {
        Annwordname = annwordname;
    }

    public String getAnnwordoffset() {
        return Annwordoffset;
    }

    /**
     * The word offset is kept as text like the other positions.
     */
    public void setAnnwordoffset(String annwordoffset) {
        Annwordoffset = annwordoffset;
    }

    public String getAnnuserid() {
        return Annuserid;
    }

    public void setAnnuserid(String annuserid) {
        Annuserid = annuserid;
    }

    public String getAnnissync() {
        return Annissync;
    }

    public void setAnnissync(String annissync) {
        Annissync = annissync;
    }

    public String getAnnisdeleted() {
        return Annisdeleted;
    }

    /**
     * Last setter of the Ann group; it assigns the capitalised field directly, as the other Ann
     * setters do.
     */
    public void setAnnisdeleted(String annisdeleted) {
        Annisdeleted = annisdeleted;
    }
}
