package com.quatera.android.peter.model;

import java.util.*;
import java.io.*;
import com.quatera.android.peter.*;
import com.quatera.android.peter.common.*;
import com.quatera.android.peter.framework.*;
import com.quatera.android.peter.framework.appdriver.*;
import com.quatera.android.peter.framework.appdriver.dto.*;
import com.quatera.android.peter.framework.chartboost.*;
import com.quatera.android.peter.framework.debugconfig.*;
import com.quatera.android.peter.framework.directtap.*;
import com.quatera.android.peter.framework.drawobject.*;
import com.quatera.android.peter.framework.event.*;
import com.quatera.android.peter.framework.file.*;
import com.quatera.android.peter.framework.http.*;
import com.quatera.android.peter.framework.metaps.*;
import com.quatera.android.peter.framework.playhaven.*;
import com.quatera.android.peter.framework.plist.*;
import com.quatera.android.peter.framework.service.*;
import com.quatera.android.peter.framework.sound.*;
import com.quatera.android.peter.framework.tapjoy.*;
import com.quatera.android.peter.gameobject.*;
import com.quatera.android.peter.gameobject.common.*;
import com.quatera.android.peter.gameobject.dialog.*;
import com.quatera.android.peter.gameobject.dialog.basket.*;
import com.quatera.android.peter.gameobject.dialog.book.*;
import com.quatera.android.peter.gameobject.dialog.collaboration.*;
import com.quatera.android.peter.gameobject.dialog.common.*;
import com.quatera.android.peter.gameobject.dialog.event.*;
import com.quatera.android.peter.gameobject.dialog.event.data.*;
import com.quatera.android.peter.gameobject.dialog.event.eventview.*;
import com.quatera.android.peter.gameobject.dialog.firstpaid.*;
import com.quatera.android.peter.gameobject.dialog.flying.*;
import com.quatera.android.peter.gameobject.dialog.jewel.*;
import com.quatera.android.peter.gameobject.dialog.limited.*;
import com.quatera.android.peter.gameobject.dialog.limited.premium.*;
import com.quatera.android.peter.gameobject.dialog.limited.roulette.*;
import com.quatera.android.peter.gameobject.dialog.limited.sale.*;
import com.quatera.android.peter.gameobject.dialog.lvup.*;
import com.quatera.android.peter.gameobject.dialog.map.*;
import com.quatera.android.peter.gameobject.dialog.map.invite.*;
import com.quatera.android.peter.gameobject.dialog.map.viewfarm.*;
import com.quatera.android.peter.gameobject.dialog.minigame1.*;
import com.quatera.android.peter.gameobject.dialog.minigame2.*;
import com.quatera.android.peter.gameobject.dialog.minigame3.*;
import com.quatera.android.peter.gameobject.dialog.quest.*;
import com.quatera.android.peter.gameobject.dialog.rabbit.*;
import com.quatera.android.peter.gameobject.dialog.scout.*;
import com.quatera.android.peter.gameobject.dialog.sell.*;
import com.quatera.android.peter.gameobject.dialog.shop.*;
import com.quatera.android.peter.gameobject.dialog.story.*;
import com.quatera.android.peter.gameobject.dialog.weather.*;
import com.quatera.android.peter.gameobject.main.*;
import com.quatera.android.peter.gameobject.option.*;
import com.quatera.android.peter.help.*;
import com.quatera.android.peter.model.data.*;
import com.quatera.android.peter.model.log.*;
import com.quatera.android.peter.model.savedata.v1.*;
import com.quatera.android.peter.model.social.*;
import com.quatera.android.peter.util.*;

public class TileHolder {
	public TileData find(int arg0, int arg1) { return null; }
	public TileData[][] findAll() { return null; }
	public boolean isSpace(RootObject arg0, int arg1, int arg2, TileData arg3) { return false; }
	public void putAutoBlocker(int arg0, int arg1, TileData arg2) { }
	public void removeAutoBlocker(int arg0, int arg1) { }
}
