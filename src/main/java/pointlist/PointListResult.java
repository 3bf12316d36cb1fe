/*
 * Plain holder for a point list response; either field may be null.
 */
package pointlist;

import app.registration.AccountInfo;

import java.util.ArrayList;

public class PointListResult {
  public AccountInfo pointInfo;
  public ArrayList<PointItem> items;
}
