/*
 * Holds a code, name and note string for one row, plus a start/end pair. getRange returns the pair
 * in a new two-element array, so changing that array leaves the stored range unchanged.
 */
package com.seldanor.sicapp;

public class RowItem {

  private String code = "";
  private String name = "";
  private String note = "";
  private int start = 0;
  private int end = 0;

  public String getCode() {
      return code;
  }
  public void setRange(int start, int end) {
      this.end = end;
      this.start = start;
  }
  public void setCode(String code) {
      this.code = code;
  }
  public String getName() {
      return name;
  }
  public void setName(String name) {
      this.name = name;
  }
  public String getNote() {
      return note;
  }
  public void setNote(String note) {
      this.note = note;
  }
  public int[] getRange() {
      return new int[]{this.start, this.end};
  }
}
