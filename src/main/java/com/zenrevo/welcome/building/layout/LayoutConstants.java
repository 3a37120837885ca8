/*
 * Holds the sizes and spacings that BuildingLayoutHelper and BuildingBeanFactory use to size items
 * and work out grid positions. The fields are public static and not final, so any code can change
 * them while the app runs.
 */
package com.zenrevo.welcome.building.layout;

public class LayoutConstants {


    public static int gridWidth = 100;//每个楼层总的设备位置布局宽度
    public static int gridHeight = 100;//每个楼层总的设备位置布局高度
    public static int roomWidth = 5;//房间的宽度
    public static int roomHeight = 5;//房间的高度
    public static int cellSpacingX = 20;//房间在布局中的横向间距
    public static int cellSpacingY = 20;//房间在布局中的纵向间距
    public static int deviceMarginX = 5;//设备水平间距
    public static int deviceMarginY = 5;//设备垂直间距
    public static int deviceWidth = 2;//设备宽度
    public static int deviceHeight = 2;//设备高度


}
