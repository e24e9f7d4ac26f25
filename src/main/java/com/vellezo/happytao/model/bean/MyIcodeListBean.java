/*
 * Pairs a game name with its list of codes; the list starts empty, so codes can be added without
 * setup.
 */
package com.vellezo.happytao.model.bean;

import java.util.ArrayList;
import java.util.List;

public class MyIcodeListBean {
  public  String game_name;
  public  List<String> codes=new ArrayList<String>();
}
