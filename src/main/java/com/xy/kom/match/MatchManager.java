/*
 * Matches the player against an opponent record stored in a remote cloud table. startMatch clears
 * the cancel flag, uploads the player's own record, then fetches one opponent on a background
 * thread. The uploaded record holds a gear score, which is the sum of the chosen cards' power, and
 * a JSON string from buildPlayerJson listing level, stage and each card's stats under numbered
 * keys. fetchOpponent queries by gear score above or below the player's own, and parseOpponent
 * reads the same numbered keys back into TroopCards for the arena scene. The static isCancelled
 * flag and a non-null GameActivity.arenaScene gate every report to the scene, and failures report
 * error code 1.
 */
package com.xy.kom.match;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xy.infinitewar.ApiConfig;
import com.xy.infinitewar.GameActivity;
import com.xy.infinitewar.GameContext;
import com.xy.infinitewar.GameLog;
import com.xy.infinitewar.GamePrefs;
import com.xy.kom.game.GameBalance;
import com.xy.kom.net.JsonRequests;
import com.xy.kom.unit.BattleConfig;
import com.xy.kom.unit.PlayerState;
import com.xy.kom.unit.TroopCard;
import com.xy.kom.unit.UnitSprite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import org.anddev.andengine.util.MathUtils;

/**
 * Used through the single static instance; the network-facing methods are instance methods and the
 * level and score helpers are static.
 */
public class MatchManager {
	private final transient ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Holds 990 names of the form Hero followed by a three-digit number, from Hero001 to Hero990.
	 */
	static final String[] playerNames = new String[]{
		"Hero001",
		"Hero002",
		"Hero003",
		"Hero004",
		"Hero005",
		"Hero006",
		"Hero007",
		"Hero008",
		"Hero009",
		"Hero010",
		"Hero011",
		"Hero012",
		"Hero013",
		"Hero014",
		"Hero015",
		"Hero016",
		"Hero017",
		"Hero018",
		"Hero019",
		"Hero020",
		"Hero021",
		"Hero022",
		"Hero023",
		"Hero024",
		"Hero025",
		"Hero026",
		"Hero027",
		"Hero028",
		"Hero029",
		"Hero030",
		"Hero031",
		"Hero032",
		"Hero033",
		"Hero034",
		"Hero035",
		"Hero036",
		"Hero037",
		"Hero038",
		"Hero039",
		"Hero040",
		"Hero041",
		"Hero042",
		"Hero043",
		"Hero044",
		"Hero045",
		"Hero046",
		"Hero047",
		"Hero048",
		"Hero049",
		"Hero050",
		"Hero051",
		"Hero052",
		"Hero053",
		"Hero054",
		"Hero055",
		"Hero056",
		"Hero057",
		"Hero058",
		"Hero059",
		"Hero060",
		"Hero061",
		"Hero062",
		"Hero063",
		"Hero064",
		"Hero065",
		"Hero066",
		"Hero067",
		"Hero068",
		"Hero069",
		"Hero070",
		"Hero071",
		"Hero072",
		"Hero073",
		"Hero074",
		"Hero075",
		"Hero076",
		"Hero077",
		"Hero078",
		"Hero079",
		"Hero080",
		"Hero081",
		"Hero082",
		"Hero083",
		"Hero084",
		"Hero085",
		"Hero086",
		"Hero087",
		"Hero088",
		"Hero089",
		"Hero090",
		"Hero091",
		"Hero092",
		"Hero093",
		"Hero094",
		"Hero095",
		"Hero096",
		"Hero097",
		"Hero098",
		"Hero099",
		"Hero100",
		"Hero101",
		"Hero102",
		"Hero103",
		"Hero104",
		"Hero105",
		"Hero106",
		"Hero107",
		"Hero108",
		"Hero109",
		"Hero110",
		"Hero111",
		"Hero112",
		"Hero113",
		"Hero114",
		"Hero115",
		"Hero116",
		"Hero117",
		"Hero118",
		"Hero119",
		"Hero120",
		"Hero121",
		"Hero122",
		"Hero123",
		"Hero124",
		"Hero125",
		"Hero126",
		"Hero127",
		"Hero128",
		"Hero129",
		"Hero130",
		"Hero131",
		"Hero132",
		"Hero133",
		"Hero134",
		"Hero135",
		"Hero136",
		"Hero137",
		"Hero138",
		"Hero139",
		"Hero140",
		"Hero141",
		"Hero142",
		"Hero143",
		"Hero144",
		"Hero145",
		"Hero146",
		"Hero147",
		"Hero148",
		"Hero149",
		"Hero150",
		"Hero151",
		"Hero152",
		"Hero153",
		"Hero154",
		"Hero155",
		"Hero156",
		"Hero157",
		"Hero158",
		"Hero159",
		"Hero160",
		"Hero161",
		"Hero162",
		"Hero163",
		"Hero164",
		"Hero165",
		"Hero166",
		"Hero167",
		"Hero168",
		"Hero169",
		"Hero170",
		"Hero171",
		"Hero172",
		"Hero173",
		"Hero174",
		"Hero175",
		"Hero176",
		"Hero177",
		"Hero178",
		"Hero179",
		"Hero180",
		"Hero181",
		"Hero182",
		"Hero183",
		"Hero184",
		"Hero185",
		"Hero186",
		"Hero187",
		"Hero188",
		"Hero189",
		"Hero190",
		"Hero191",
		"Hero192",
		"Hero193",
		"Hero194",
		"Hero195",
		"Hero196",
		"Hero197",
		"Hero198",
		"Hero199",
		"Hero200",
		"Hero201",
		"Hero202",
		"Hero203",
		"Hero204",
		"Hero205",
		"Hero206",
		"Hero207",
		"Hero208",
		"Hero209",
		"Hero210",
		"Hero211",
		"Hero212",
		"Hero213",
		"Hero214",
		"Hero215",
		"Hero216",
		"Hero217",
		"Hero218",
		"Hero219",
		"Hero220",
		"Hero221",
		"Hero222",
		"Hero223",
		"Hero224",
		"Hero225",
		"Hero226",
		"Hero227",
		"Hero228",
		"Hero229",
		"Hero230",
		"Hero231",
		"Hero232",
		"Hero233",
		"Hero234",
		"Hero235",
		"Hero236",
		"Hero237",
		"Hero238",
		"Hero239",
		"Hero240",
		"Hero241",
		"Hero242",
		"Hero243",
		"Hero244",
		"Hero245",
		"Hero246",
		"Hero247",
		"Hero248",
		"Hero249",
		"Hero250",
		"Hero251",
		"Hero252",
		"Hero253",
		"Hero254",
		"Hero255",
		"Hero256",
		"Hero257",
		"Hero258",
		"Hero259",
		"Hero260",
		"Hero261",
		"Hero262",
		"Hero263",
		"Hero264",
		"Hero265",
		"Hero266",
		"Hero267",
		"Hero268",
		"Hero269",
		"Hero270",
		"Hero271",
		"Hero272",
		"Hero273",
		"Hero274",
		"Hero275",
		"Hero276",
		"Hero277",
		"Hero278",
		"Hero279",
		"Hero280",
		"Hero281",
		"Hero282",
		"Hero283",
		"Hero284",
		"Hero285",
		"Hero286",
		"Hero287",
		"Hero288",
		"Hero289",
		"Hero290",
		"Hero291",
		"Hero292",
		"Hero293",
		"Hero294",
		"Hero295",
		"Hero296",
		"Hero297",
		"Hero298",
		"Hero299",
		"Hero300",
		"Hero301",
		"Hero302",
		"Hero303",
		"Hero304",
		"Hero305",
		"Hero306",
		"Hero307",
		"Hero308",
		"Hero309",
		"Hero310",
		"Hero311",
		"Hero312",
		"Hero313",
		"Hero314",
		"Hero315",
		"Hero316",
		"Hero317",
		"Hero318",
		"Hero319",
		"Hero320",
		"Hero321",
		"Hero322",
		"Hero323",
		"Hero324",
		"Hero325",
		"Hero326",
		"Hero327",
		"Hero328",
		"Hero329",
		"Hero330",
		"Hero331",
		"Hero332",
		"Hero333",
		"Hero334",
		"Hero335",
		"Hero336",
		"Hero337",
		"Hero338",
		"Hero339",
		"Hero340",
		"Hero341",
		"Hero342",
		"Hero343",
		"Hero344",
		"Hero345",
		"Hero346",
		"Hero347",
		"Hero348",
		"Hero349",
		"Hero350",
		"Hero351",
		"Hero352",
		"Hero353",
		"Hero354",
		"Hero355",
		"Hero356",
		"Hero357",
		"Hero358",
		"Hero359",
		"Hero360",
		"Hero361",
		"Hero362",
		"Hero363",
		"Hero364",
		"Hero365",
		"Hero366",
		"Hero367",
		"Hero368",
		"Hero369",
		"Hero370",
		"Hero371",
		"Hero372",
		"Hero373",
		"Hero374",
		"Hero375",
		"Hero376",
		"Hero377",
		"Hero378",
		"Hero379",
		"Hero380",
		"Hero381",
		"Hero382",
		"Hero383",
		"Hero384",
		"Hero385",
		"Hero386",
		"Hero387",
		"Hero388",
		"Hero389",
		"Hero390",
		"Hero391",
		"Hero392",
		"Hero393",
		"Hero394",
		"Hero395",
		"Hero396",
		"Hero397",
		"Hero398",
		"Hero399",
		"Hero400",
		"Hero401",
		"Hero402",
		"Hero403",
		"Hero404",
		"Hero405",
		"Hero406",
		"Hero407",
		"Hero408",
		"Hero409",
		"Hero410",
		"Hero411",
		"Hero412",
		"Hero413",
		"Hero414",
		"Hero415",
		"Hero416",
		"Hero417",
		"Hero418",
		"Hero419",
		"Hero420",
		"Hero421",
		"Hero422",
		"Hero423",
		"Hero424",
		"Hero425",
		"Hero426",
		"Hero427",
		"Hero428",
		"Hero429",
		"Hero430",
		"Hero431",
		"Hero432",
		"Hero433",
		"Hero434",
		"Hero435",
		"Hero436",
		"Hero437",
		"Hero438",
		"Hero439",
		"Hero440",
		"Hero441",
		"Hero442",
		"Hero443",
		"Hero444",
		"Hero445",
		"Hero446",
		"Hero447",
		"Hero448",
		"Hero449",
		"Hero450",
		"Hero451",
		"Hero452",
		"Hero453",
		"Hero454",
		"Hero455",
		"Hero456",
		"Hero457",
		"Hero458",
		"Hero459",
		"Hero460",
		"Hero461",
		"Hero462",
		"Hero463",
		"Hero464",
		"Hero465",
		"Hero466",
		"Hero467",
		"Hero468",
		"Hero469",
		"Hero470",
		"Hero471",
		"Hero472",
		"Hero473",
		"Hero474",
		"Hero475",
		"Hero476",
		"Hero477",
		"Hero478",
		"Hero479",
		"Hero480",
		"Hero481",
		"Hero482",
		"Hero483",
		"Hero484",
		"Hero485",
		"Hero486",
		"Hero487",
		"Hero488",
		"Hero489",
		"Hero490",
		"Hero491",
		"Hero492",
		"Hero493",
		"Hero494",
		"Hero495",
		"Hero496",
		"Hero497",
		"Hero498",
		"Hero499",
		"Hero500",
		"Hero501",
		"Hero502",
		"Hero503",
		"Hero504",
		"Hero505",
		"Hero506",
		"Hero507",
		"Hero508",
		"Hero509",
		"Hero510",
		"Hero511",
		"Hero512",
		"Hero513",
		"Hero514",
		"Hero515",
		"Hero516",
		"Hero517",
		"Hero518",
		"Hero519",
		"Hero520",
		"Hero521",
		"Hero522",
		"Hero523",
		"Hero524",
		"Hero525",
		"Hero526",
		"Hero527",
		"Hero528",
		"Hero529",
		"Hero530",
		"Hero531",
		"Hero532",
		"Hero533",
		"Hero534",
		"Hero535",
		"Hero536",
		"Hero537",
		"Hero538",
		"Hero539",
		"Hero540",
		"Hero541",
		"Hero542",
		"Hero543",
		"Hero544",
		"Hero545",
		"Hero546",
		"Hero547",
		"Hero548",
		"Hero549",
		"Hero550",
		"Hero551",
		"Hero552",
		"Hero553",
		"Hero554",
		"Hero555",
		"Hero556",
		"Hero557",
		"Hero558",
		"Hero559",
		"Hero560",
		"Hero561",
		"Hero562",
		"Hero563",
		"Hero564",
		"Hero565",
		"Hero566",
		"Hero567",
		"Hero568",
		"Hero569",
		"Hero570",
		"Hero571",
		"Hero572",
		"Hero573",
		"Hero574",
		"Hero575",
		"Hero576",
		"Hero577",
		"Hero578",
		"Hero579",
		"Hero580",
		"Hero581",
		"Hero582",
		"Hero583",
		"Hero584",
		"Hero585",
		"Hero586",
		"Hero587",
		"Hero588",
		"Hero589",
		"Hero590",
		"Hero591",
		"Hero592",
		"Hero593",
		"Hero594",
		"Hero595",
		"Hero596",
		"Hero597",
		"Hero598",
		"Hero599",
		"Hero600",
		"Hero601",
		"Hero602",
		"Hero603",
		"Hero604",
		"Hero605",
		"Hero606",
		"Hero607",
		"Hero608",
		"Hero609",
		"Hero610",
		"Hero611",
		"Hero612",
		"Hero613",
		"Hero614",
		"Hero615",
		"Hero616",
		"Hero617",
		"Hero618",
		"Hero619",
		"Hero620",
		"Hero621",
		"Hero622",
		"Hero623",
		"Hero624",
		"Hero625",
		"Hero626",
		"Hero627",
		"Hero628",
		"Hero629",
		"Hero630",
		"Hero631",
		"Hero632",
		"Hero633",
		"Hero634",
		"Hero635",
		"Hero636",
		"Hero637",
		"Hero638",
		"Hero639",
		"Hero640",
		"Hero641",
		"Hero642",
		"Hero643",
		"Hero644",
		"Hero645",
		"Hero646",
		"Hero647",
		"Hero648",
		"Hero649",
		"Hero650",
		"Hero651",
		"Hero652",
		"Hero653",
		"Hero654",
		"Hero655",
		"Hero656",
		"Hero657",
		"Hero658",
		"Hero659",
		"Hero660",
		"Hero661",
		"Hero662",
		"Hero663",
		"Hero664",
		"Hero665",
		"Hero666",
		"Hero667",
		"Hero668",
		"Hero669",
		"Hero670",
		"Hero671",
		"Hero672",
		"Hero673",
		"Hero674",
		"Hero675",
		"Hero676",
		"Hero677",
		"Hero678",
		"Hero679",
		"Hero680",
		"Hero681",
		"Hero682",
		"Hero683",
		"Hero684",
		"Hero685",
		"Hero686",
		"Hero687",
		"Hero688",
		"Hero689",
		"Hero690",
		"Hero691",
		"Hero692",
		"Hero693",
		"Hero694",
		"Hero695",
		"Hero696",
		"Hero697",
		"Hero698",
		"Hero699",
		"Hero700",
		"Hero701",
		"Hero702",
		"Hero703",
		"Hero704",
		"Hero705",
		"Hero706",
		"Hero707",
		"Hero708",
		"Hero709",
		"Hero710",
		"Hero711",
		"Hero712",
		"Hero713",
		"Hero714",
		"Hero715",
		"Hero716",
		"Hero717",
		"Hero718",
		"Hero719",
		"Hero720",
		"Hero721",
		"Hero722",
		"Hero723",
		"Hero724",
		"Hero725",
		"Hero726",
		"Hero727",
		"Hero728",
		"Hero729",
		"Hero730",
		"Hero731",
		"Hero732",
		"Hero733",
		"Hero734",
		"Hero735",
		"Hero736",
		"Hero737",
		"Hero738",
		"Hero739",
		"Hero740",
		"Hero741",
		"Hero742",
		"Hero743",
		"Hero744",
		"Hero745",
		"Hero746",
		"Hero747",
		"Hero748",
		"Hero749",
		"Hero750",
		"Hero751",
		"Hero752",
		"Hero753",
		"Hero754",
		"Hero755",
		"Hero756",
		"Hero757",
		"Hero758",
		"Hero759",
		"Hero760",
		"Hero761",
		"Hero762",
		"Hero763",
		"Hero764",
		"Hero765",
		"Hero766",
		"Hero767",
		"Hero768",
		"Hero769",
		"Hero770",
		"Hero771",
		"Hero772",
		"Hero773",
		"Hero774",
		"Hero775",
		"Hero776",
		"Hero777",
		"Hero778",
		"Hero779",
		"Hero780",
		"Hero781",
		"Hero782",
		"Hero783",
		"Hero784",
		"Hero785",
		"Hero786",
		"Hero787",
		"Hero788",
		"Hero789",
		"Hero790",
		"Hero791",
		"Hero792",
		"Hero793",
		"Hero794",
		"Hero795",
		"Hero796",
		"Hero797",
		"Hero798",
		"Hero799",
		"Hero800",
		"Hero801",
		"Hero802",
		"Hero803",
		"Hero804",
		"Hero805",
		"Hero806",
		"Hero807",
		"Hero808",
		"Hero809",
		"Hero810",
		"Hero811",
		"Hero812",
		"Hero813",
		"Hero814",
		"Hero815",
		"Hero816",
		"Hero817",
		"Hero818",
		"Hero819",
		"Hero820",
		"Hero821",
		"Hero822",
		"Hero823",
		"Hero824",
		"Hero825",
		"Hero826",
		"Hero827",
		"Hero828",
		"Hero829",
		"Hero830",
		"Hero831",
		"Hero832",
		"Hero833",
		"Hero834",
		"Hero835",
		"Hero836",
		"Hero837",
		"Hero838",
		"Hero839",
		"Hero840",
		"Hero841",
		"Hero842",
		"Hero843",
		"Hero844",
		"Hero845",
		"Hero846",
		"Hero847",
		"Hero848",
		"Hero849",
		"Hero850",
		"Hero851",
		"Hero852",
		"Hero853",
		"Hero854",
		"Hero855",
		"Hero856",
		"Hero857",
		"Hero858",
		"Hero859",
		"Hero860",
		"Hero861",
		"Hero862",
		"Hero863",
		"Hero864",
		"Hero865",
		"Hero866",
		"Hero867",
		"Hero868",
		"Hero869",
		"Hero870",
		"Hero871",
		"Hero872",
		"Hero873",
		"Hero874",
		"Hero875",
		"Hero876",
		"Hero877",
		"Hero878",
		"Hero879",
		"Hero880",
		"Hero881",
		"Hero882",
		"Hero883",
		"Hero884",
		"Hero885",
		"Hero886",
		"Hero887",
		"Hero888",
		"Hero889",
		"Hero890",
		"Hero891",
		"Hero892",
		"Hero893",
		"Hero894",
		"Hero895",
		"Hero896",
		"Hero897",
		"Hero898",
		"Hero899",
		"Hero900",
		"Hero901",
		"Hero902",
		"Hero903",
		"Hero904",
		"Hero905",
		"Hero906",
		"Hero907",
		"Hero908",
		"Hero909",
		"Hero910",
		"Hero911",
		"Hero912",
		"Hero913",
		"Hero914",
		"Hero915",
		"Hero916",
		"Hero917",
		"Hero918",
		"Hero919",
		"Hero920",
		"Hero921",
		"Hero922",
		"Hero923",
		"Hero924",
		"Hero925",
		"Hero926",
		"Hero927",
		"Hero928",
		"Hero929",
		"Hero930",
		"Hero931",
		"Hero932",
		"Hero933",
		"Hero934",
		"Hero935",
		"Hero936",
		"Hero937",
		"Hero938",
		"Hero939",
		"Hero940",
		"Hero941",
		"Hero942",
		"Hero943",
		"Hero944",
		"Hero945",
		"Hero946",
		"Hero947",
		"Hero948",
		"Hero949",
		"Hero950",
		"Hero951",
		"Hero952",
		"Hero953",
		"Hero954",
		"Hero955",
		"Hero956",
		"Hero957",
		"Hero958",
		"Hero959",
		"Hero960",
		"Hero961",
		"Hero962",
		"Hero963",
		"Hero964",
		"Hero965",
		"Hero966",
		"Hero967",
		"Hero968",
		"Hero969",
		"Hero970",
		"Hero971",
		"Hero972",
		"Hero973",
		"Hero974",
		"Hero975",
		"Hero976",
		"Hero977",
		"Hero978",
		"Hero979",
		"Hero980",
		"Hero981",
		"Hero982",
		"Hero983",
		"Hero984",
		"Hero985",
		"Hero986",
		"Hero987",
		"Hero988",
		"Hero989",
		"Hero990"
	};

	/**
	 * Created when the class loads; getInstance returns this same object every time.
	 */
	public static final MatchManager instance = new MatchManager();

	/**
	 * Checked before any result or error reaches the arena scene, so a late response that arrives
	 * while it is set is dropped; startMatch clears it at the start of each match.
	 */
	private static boolean isCancelled;

	public static MatchManager getInstance() {
		return instance;
	}

	private void uploadPlayerData() {
		HashMap data = new HashMap();
		data.put("GearScore", Integer.valueOf(totalGearScore()));
		data.put("JsonData", buildPlayerJson());
		// A stored record id means this device has uploaded before, so the existing record is
		// updated with PUT; without one, a new record is created with POST below.
		String leanId = GamePrefs.getStringPref(GameActivity.instance, "lean_id");
		if(leanId != null) {
			JsonRequests.putJson("https://avoscloud.com/1.1/classes/Player2/" + leanId, data, ApiConfig.getHeaders(), new Response.Listener() {
				public void handleResponse(JSONObject response) {
					GameLog.logDebug("update user data ok " + leanId);
				}

				@Override
				public void onResponse(Object response) {
					// Volley hands the listener an untyped object; the cast relies on the JSON
					// request delivering a JSONObject.
					handleResponse((JSONObject) response);
				}
			}
			, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Failures are only logged; the match goes ahead without waiting for or
					// retrying the upload.
					GameLog.logError("update user data fail" + leanId);
				}
			}
			);
			return;
		}

		// The id returned by the create call is saved under the same preference key, so the next
		// upload takes the PUT branch instead of creating another record.
		JsonRequests.postJson("https://avoscloud.com/1.1/classes/Player2", data, ApiConfig.getHeaders(), new Response.Listener() {
			public void handleResponse(JSONObject response) {
				// A response without objectId stores nothing, so the next upload posts a new
				// record again.
				if(response != null && response.has("objectId")) {
					String objectId = response.optString("objectId");
					GamePrefs.setString(GameActivity.instance, "lean_id", objectId);
					GameLog.logDebug("new user data: " + objectId);
				}
			}

			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}
		}
		, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				GameLog.logError("new user data fail: ");
			}
		}
		);
	}

	/**
	 * Derives a level from the power gap between two cards and the current stage; if either card
	 * is null it falls back to the player's stored level.
	 */
	public static int estimateLevel(TroopCard myCard, TroopCard oppCard, float threshold) {
		if(myCard == null || oppCard == null) {
			return PlayerState.getLevel();
		}
		int powerDiff = myCard.getData().getPower() - oppCard.getData().getPower();
		int levelOffset = 0;
		int tier;
		// The loop walks tiers from the last index down and overwrites levelOffset at each
		// breakpoint the current stage exceeds, so the value kept comes from the lowest index that
		// qualifies; if none qualifies the offset stays 0.
		for(tier = GameBalance.tierBreakpoints.length - 1; tier >= 0; --tier) {
			if(GameActivity.currentStage > GameBalance.tierBreakpoints[tier]) {
				// Example: a power gap of 120 with multiplier times threshold equal to 10 gives
				// 120 / 10 / 2 = 6; the cast truncates toward zero, and a weaker first card gives
				// a negative offset.
				levelOffset = (int)(powerDiff / (GameBalance.tierMultipliers[tier] * threshold) / 2f);
			}
		}

		int stage = GameActivity.currentStage;
		// Example with stage 30 and offset 6: divisor 5 gives (30 + 6 - 1) / 5 + 1 = 8, and
		// divisor 6 gives 35 / 6 + 1 = 6, so the same inputs can yield different levels on
		// different calls.
		int divisor = MathUtils.random(5, 6);
		return (stage + levelOffset - 1) / divisor + 1;
	}

	/**
	 * Estimates a level for a card list from its first card only, then lowers it for short lists;
	 * a null or empty list yields the player's stored level unchanged.
	 */
	protected static int computeActualLevel(ArrayList<TroopCard> oppCards) {
		int level = PlayerState.getLevel();
		if(oppCards == null || oppCards.size() == 0) {
			return level;
		}

		TroopCard firstCard = oppCards.get(0);
		TroopCard card;
		float threshold;
		// A first card of category 2 is measured against the first dragon type with the high
		// threshold. Any other first card is measured against TroopCard.createRandom() with the
		// low threshold.
		if(firstCard.getData().getCategory() == 2) {
			card = TroopCard.createBasic(BattleConfig.nameOffsets[2]);
			threshold = GameBalance.thresholdHigh;
		} else {
			card = TroopCard.createRandom();
			threshold = GameBalance.thresholdLow;
		}

		level = MatchManager.estimateLevel(firstCard, card, threshold);
		// Two cards cost 2 levels and one card costs 4, while lists of three or more keep the
		// estimate as it is.
		if(oppCards.size() == 2) {
			level -= 2;
		} else if(oppCards.size() == 1) {
			level -= 4;
		}

		// Results below 1 are raised to 1; for example, an estimate of 3 with one card gives -1,
		// and the method returns 1.
		if(level >= 1) {
			return level;
		}

		return 1;
	}

	/**
	 * Serializes the player's level, experience, stage and chosen cards into the string stored in
	 * the JsonData column; every value is written as a string, and parseOpponent reads the same
	 * keys back.
	 */
	public static String buildPlayerJson() {
		JSONObject json = new JSONObject();
		// Seconds since the epoch, obtained by dividing milliseconds by 1000.
		String time = "" + System.currentTimeMillis() / 1000;
		PlayerState playerState = GameContext.getActivity().playerState;
		ArrayList<TroopCard> cards = playerState.getChosenCards();
		int cardCount = 0;
		int index = 0;
		if(playerState != null && cards != null) {
			cardCount = cards.size();
		}

		try {
			json.put("function", "matchBattlePlayer");
			json.put("deviceid", "1");
			json.put("time", time);
			json.put("userLevel", "" + PlayerState.getLevel());
			// The value put here is a byte array, not the String itself; parseOpponent handles the
			// form this produces.
			json.put("userName", PlayerState.getPlayerName().getBytes());
			json.put("levelScore", "" + PlayerState.getExp());
			json.put("curStage", "" + GameActivity.currentStage);
			json.put("cardNum", "" + cardCount);
			json.put("actualLevel", "" + MatchManager.computeActualLevel(cards));
			if(playerState != null && playerState.getChosenCards() != null) {
				// Card keys are numbered from 1, so card index 0 writes atk1, hp1, h1, c1, l1 and
				// q1. Here h, c and l take the unit types of torso, arms and legs, matching the
				// three type arguments parseOpponent passes to the UnitSprite constructor.
				while(index < cardCount) {
					UnitSprite unit = cards.get(index).getData();
					// Attack and health are rounded before storage, and parseOpponent reads them
					// back with optInt.
					json.put("atk" + (index + 1), "" + Math.round(unit.getAttack()));
					json.put("hp" + (index + 1), "" + Math.round(unit.getHealth()));
					json.put("h" + (index + 1), "" + unit.torso.unitType);
					json.put("c" + (index + 1), "" + unit.arms.unitType);
					json.put("l" + (index + 1), "" + unit.legs.unitType);
					json.put("q" + (index + 1), "" + unit.getQuality());
					++index;
				}
			}
		}
		catch(JSONException e) {
			// A JSONException stops filling the object, but the method still returns whatever keys
			// were put before it.
			e.printStackTrace();
		}

		return json.toString();
	}

	/**
	 * Sums the power of every chosen card, and a null or empty selection scores 0; for example,
	 * powers of 100, 150 and 200 give 450.
	 */
	protected static int totalGearScore() {
		ArrayList<TroopCard> cards = GameContext.getActivity().playerState.getChosenCards();
		if(cards != null && cards.size() != 0) {
			int index = 0;
			int total = 0;
			while(index < cards.size()) {
				total += cards.get(index).getData().getPower();
				++index;
			}

			return total;
		}

		return 0;
	}

	/**
	 * Runs the query on a new thread so the network wait does not block the caller, and every
	 * outcome is reported to GameActivity.arenaScene from that thread. When lower is true it looks
	 * for an opponent at or below the player's gear score, and otherwise at or above it.
	 */
	public void fetchOpponent(boolean lower) {
		new Thread(new Runnable() {
			public void run() {
				String query = "?";
				JSONObject range = new JSONObject();
				JSONObject filter = new JSONObject();
				try {
					String order;
					if(lower) {
						// The ceiling is cut by 0 to 30 percent and results are sorted descending.
						// For example, a gear score of 1000 and a draw of 10 gives 900, and limit
						// 1 then returns the strongest record not above 900.
						range.put("$lte", MatchManager.totalGearScore() * (1f - MathUtils.random(0, 30) / 100f));
						order = "order=-GearScore";
					} else {
						// The floor is raised by 0 to 20 percent and results are sorted ascending,
						// so the single result is the weakest record at or above it; for example,
						// 1000 with a draw of 15 gives 1150.
						range.put("$gte", MatchManager.totalGearScore() * (1f + MathUtils.random(0, 20) / 100f));
						order = "order=GearScore";
					}

					// The filter nests the comparison under GearScore and is sent as the where
					// parameter, next to the order and limit parameters.
					filter.put("GearScore", range);
					String where = "where=" + filter.toString();
					query = "?" + where;
					query += "&&";
					query += order;
					query += "&&";
					query += "limit=1";
					// percent-encode the JSON characters used in the query string
					query = query.replace("\"", "%22").replace("{", "%7b").replace("}", "%7d");
				}
				catch(JSONException e) {
					// Both puts come before query is changed, so on failure query stays "?" and
					// the request goes out with no filter.
					e.printStackTrace();
				}

				try {
					// fetchJson is called directly on this background thread with a limit of 5000,
					// and any exception it throws lands in the outer catch as error code 1.
					JSONObject response = JsonRequests.fetchJson("https://avoscloud.com/1.1/classes/Player2" + query, ApiConfig.getHeaders(), 5000);
					try {
						// An empty results array makes getJSONObject(0) throw, and the inner catch
						// turns that into error code 1.
						String jsonData = response.getJSONArray("results").getJSONObject(0).getString("JsonData");
						// A JsonData string under 100 characters counts as no usable opponent.
						// When the match is cancelled or the scene is gone, such a string falls
						// through to parseOpponent, which skips setRival under the same
						// conditions.
						if(jsonData.length() < 100 && !MatchManager.isCancelled && GameActivity.arenaScene != null) {
							GameActivity.arenaScene.setErrorCode(1);
							return;
						}

						// Errors from parsing, including a JSONException from malformed data,
						// reach the inner catch below.
						MatchManager.this.parseOpponent(jsonData);
					}
					catch(Exception e) {
						e.printStackTrace();
						if(!MatchManager.isCancelled) {
							if(GameActivity.arenaScene != null) {
								GameActivity.arenaScene.setErrorCode(1);
							}
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					if(!MatchManager.isCancelled && GameActivity.arenaScene != null) {
						GameActivity.arenaScene.setErrorCode(1);
					}
				}
			}
		}).start();
	}

	/**
	 * Rebuilds an opponent from a JsonData string produced by buildPlayerJson and hands its level,
	 * name and cards to the arena scene. A missing numeric key reads as 0 through optInt, and a
	 * JSONException from malformed input propagates to the caller.
	 */
	public void parseOpponent(String json) throws JSONException {
		JSONObject data = new JSONObject(json);
		int level = data.optInt("userLevel");
		// Without a userName key, a random name from Player0 to Player100000 is used.
		String name = data.optString("userName", "Player" + MathUtils.random(0, 100000));
		// names uploaded as byte arrays arrive as the array's toString() form
		if(name.startsWith("[B@")) {
			// The first three characters are replaced by the fixed prefix in the literal and the
			// rest is kept, so [B@1a2b becomes that prefix followed by 1a2b.
			name = new String("玩家") + name.substring(3);
		}

		// each card is described by its own keys, so the record cannot hold more cards than keys
		int cardCount = Math.min(data.optInt("cardNum"), data.length());
		ArrayList<TroopCard> cards = new ArrayList<TroopCard>();
		int index = 0;
		while(index < cardCount) {
			int quality = data.optInt("q" + (index + 1));
			int head = data.optInt("h" + (index + 1));
			int chest = data.optInt("c" + (index + 1));
			int legs = data.optInt("l" + (index + 1));
			int hp = data.optInt("hp" + (index + 1));
			int atk = data.optInt("atk" + (index + 1));
			// Cards with health or attack below 10 are skipped, which also drops cards whose keys
			// are missing and read as 0; a skipped slot does not shift the keys read for later
			// cards.
			if(hp >= 10 && atk >= 10) {
				UnitSprite unit = new UnitSprite(head, chest, legs, true);
				// Health and attack come from the record, while speed is kept from the freshly
				// built unit.
				unit.setStats(hp, atk, unit.getSpeed());
				unit.setQuality(quality);
				cards.add(new TroopCard(unit));
			}

			++index;
		}

		// setRival is called even when no card passed the check above.
		if(!MatchManager.isCancelled && GameActivity.arenaScene != null) {
			GameActivity.arenaScene.setRival(level, name, cards);
		}
	}

	/**
	 * Clears the cancel flag, then starts the upload and the opponent query without waiting for
	 * either to finish; the direction of the query is chosen at random.
	 */
	public void startMatch() {
		MatchManager.isCancelled = false;
		this.uploadPlayerData();
		// Example: an actual level of 8 against a stored level of 6 gives (8 - 6) * 5 + 50 = 60,
		// and equal levels give 50.
		int chance = (MatchManager.computeActualLevel(GameContext.getActivity().playerState.getChosenCards()) - PlayerState.getLevel()) * 5 + 50;
		// A negative chance becomes 0, while a chance of 100 or more always picks the lower search
		// because the draw never exceeds 100.
		if(chance < 0) {
			chance = 0;
		}

		// Even at chance 0, a draw of exactly 0 still selects the lower search.
		this.fetchOpponent(MathUtils.random(0, 100) <= chance);
	}
}
