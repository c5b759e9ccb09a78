/*
 * Id, name and checked flag for one selectable item, all set together by the constructor.
 */
package com.lorbera.schoollife.model;

public class TempModel {
    /**
     * The fields are public, so they can be read or changed directly as well as through the
     * accessors.
     */
    public String _id;
    public String _name;
    public boolean _isCheckd;

    public TempModel(String id, String name, boolean isCheckd) {
        _id = id;
        _name = name;
        _isCheckd = isCheckd;

    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public boolean is_isCheckd() {
        return _isCheckd;
    }

    public void set_isCheckd(boolean _isCheckd) {
        this._isCheckd = _isCheckd;
    }
}
