/*
 * Holds a record as seven string fields. Each starts as an empty string, so getters return ""
 * rather than null until set. Setters store the value as given, with no format check. altro has a
 * setter but no getter here, so it can be written but not read back through this class.
 */
package com.seldanor.sicapp;

public class AttrezzaturaRecord {
    private String id = "";
    private String data = "";
    private String area = "";
    private String luogo = "";
    private String tecnico = "";
    private String rifCliente = "";
    private String altro = "";
    public String getId() { return this.id; }
    public void setId(final String id) { this.id = id; }
    public String getData() { return this.data; }
    public void setData(final String date) { this.data = date; }
    public String getArea() { return this.area; }
    public void setArea(final String area) { this.area = area; }
    public String getLuogo() { return this.luogo; }
    public void setLuogo(final String location) { this.luogo = location; }
    public String getTecnico() { return this.tecnico; }
    public void setTecnico(final String technician) { this.tecnico = technician; }
    public String getRifCliente() { return this.rifCliente; }
    public void setRifCliente(final String reference) { this.rifCliente = reference; }
    public void setAltro(final String altro) { this.altro = altro; }
}
