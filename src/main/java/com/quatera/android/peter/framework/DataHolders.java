/*
 * Builds the game's master-data holders and data managers together and loads their files before
 * play starts. The holders are created by the field initializers, which run before the constructor
 * body. The constructor then creates file access and strings first, because the managers made
 * after them are given those objects. setupPlist is called once the object is built. It first
 * gives every holder its file, then queries each one so the files are read up front.
 */
package com.quatera.android.peter.framework;

import com.quatera.android.peter.framework.file.FileAccess;
import com.quatera.android.peter.model.DecoRouletteManager;
import com.quatera.android.peter.model.InviteCampaignManager;
import com.quatera.android.peter.model.LimitedEventManager;
import com.quatera.android.peter.model.PremiumRouletteManager;
import com.quatera.android.peter.model.SaleManager;
import com.quatera.android.peter.model.SaveDataManager;
import com.quatera.android.peter.model.ShopItemManager;
import com.quatera.android.peter.model.data.AreaHolder;
import com.quatera.android.peter.model.data.BasketHolder;
import com.quatera.android.peter.model.data.BookHolder;
import com.quatera.android.peter.model.data.CharaHolder;
import com.quatera.android.peter.model.data.DecoSeriesHolder;
import com.quatera.android.peter.model.data.JewelHolder;
import com.quatera.android.peter.model.data.MarketSdHolder;
import com.quatera.android.peter.model.data.QuestHolder;
import com.quatera.android.peter.model.data.ScoutStoryHolder;
import com.quatera.android.peter.model.data.StoryHolder;
import com.quatera.android.peter.model.data.XpLvHolder;
import com.quatera.android.peter.util.LocalizableStrings;

/**
 * Every master-data holder and data manager of the game, made once by RootObject. The holders
 * read their plist (under assets/plist/) on first use; setupPlist names the files and reads them
 * all during the start-up's loading state. The new player's farm, plist/DefaultMap.plist, is read
 * by the save manager.
 */
public class DataHolders {
	/**
	 * Prefixed to each file name in setupPlist, so "Chara.plist" becomes "plist/Chara.plist"; the
	 * trailing slash is what separates the folder from the name.
	 */
	public static final String DIR = "plist/";

	public final ContextHolder contextHolder;
	public final FileAccess fileAccess;
	public final LocalizableStrings localizableStrings;

	public final MarketSdHolder marketSdHolder = new MarketSdHolder();
	public final JewelHolder jewelHolder = new JewelHolder();
	public final CharaHolder charaHolder = new CharaHolder();
	public final XpLvHolder xpLvHolder = new XpLvHolder();
	public final AreaHolder areaHolder = new AreaHolder();
	public final BasketHolder basketHolder = new BasketHolder();
	public final BookHolder bookHolder = new BookHolder();
	public final DecoSeriesHolder decoSeriesHolder = new DecoSeriesHolder();
	public final QuestHolder questHolder = new QuestHolder();
	public final StoryHolder storyHolder = new StoryHolder();
	public final ScoutStoryHolder scoutStoryHolder = new ScoutStoryHolder();

	/**
	 * This line must stay below marketSdHolder's declaration: a field initializer can only use
	 * fields declared above it, so marketSdHolder already exists when it is passed here.
	 */
	public final ShopItemManager shopItemManager = new ShopItemManager(marketSdHolder);
	public final SaveDataManager saveDataManager;
	public final DecoRouletteManager decoRouletteManager;
	public final PremiumRouletteManager premiumRouletteManager;
	public final InviteCampaignManager inviteCampaignManager;
	public final SaleManager saleManager;
	public final LimitedEventManager limitedEventManager;

	/**
	 * The holders already exist here, but passing this to the managers hands out a partly built
	 * object: fields assigned later in this body, such as saleManager and limitedEventManager, are
	 * still null while the earlier managers' constructors run.
	 */
	public DataHolders(ContextHolder contextHolder, LocalizableStrings.Lang lang) {
		this.contextHolder = contextHolder;
		this.fileAccess = new FileAccess(contextHolder);
		this.localizableStrings = new LocalizableStrings(contextHolder, lang);
		saveDataManager = new SaveDataManager(contextHolder);
		decoRouletteManager = new DecoRouletteManager(contextHolder, this, fileAccess);
		premiumRouletteManager = new PremiumRouletteManager(contextHolder, this, fileAccess);
		inviteCampaignManager = new InviteCampaignManager(contextHolder, this, fileAccess);
		saleManager = new SaleManager(contextHolder, fileAccess);
		limitedEventManager = new LimitedEventManager(contextHolder, fileAccess);
	}

	/**
	 * Every setPlist call in the first block runs before any query in the second, so each holder
	 * has its file names before it is first asked for data. The book holder takes four files,
	 * Book1 to Book4.
	 */
	public void setupPlist() {
		marketSdHolder.setPlist(contextHolder, DIR + "MarketSd.plist");
		jewelHolder.setPlist(contextHolder, DIR + "Jewel.plist");
		charaHolder.setPlist(contextHolder, DIR + "Chara.plist");
		xpLvHolder.setPlist(contextHolder, DIR + "XpLv.plist");
		areaHolder.setPlist(contextHolder, DIR + "Area.plist");
		basketHolder.setPlist(contextHolder, DIR + "Basket.plist");
		bookHolder.setPlist(contextHolder, DIR + "Book1.plist", DIR + "Book2.plist", DIR + "Book3.plist", DIR + "Book4.plist");
		decoSeriesHolder.setPlist(contextHolder, DIR + "DecoSeries.plist");
		questHolder.setPlist(contextHolder, DIR + "Quest.plist");
		storyHolder.setPlist(contextHolder, DIR + "Story.plist");
		scoutStoryHolder.setPlist(contextHolder, DIR + "ScoutStory.plist");

		// The results are thrown away; these calls are made only so that each holder reads its
		// file now. The arguments (type 1, book index 0, level 1, chara id 1) each just pick one
		// lookup.
		marketSdHolder.findAll();
		jewelHolder.findByType(1);
		charaHolder.findAll();
		xpLvHolder.findAll();
		areaHolder.findAll();
		basketHolder.findAll();
		bookHolder.findByBookIndex(0);
		decoSeriesHolder.findAll();
		questHolder.findAll();
		storyHolder.findByLv(1);
		scoutStoryHolder.findByCharaId(1);
	}
}
