/*
 * Builds the game's fixed catalogs and exposes its tuning values, all read through one instance.
 * Each list method creates a fresh array on every call: babies, clothing options, food, toys,
 * tools, room furniture, care actions, locations and trophy characters. Most entries are built
 * with strings looked up through the Resources object captured in the constructor, so an instance
 * must be created before any list method runs. Item and trophy ids are distinct powers of two,
 * which lets a whole set of them be held as bits in one number. The public fields below the lists
 * are plain, non-final instance values, so a reassignment changes only that one instance.
 */
package com.ralsavo.android.babyadopterspace;

import android.content.res.Resources;

import com.ralsavo.android.babyadopter.entities.Action;
import com.ralsavo.android.babyadopter.entities.Baby;
import com.ralsavo.android.babyadopter.entities.BabyGender;
import com.ralsavo.android.babyadopter.entities.BabyType;
import com.ralsavo.android.babyadopter.entities.FoodItem;
import com.ralsavo.android.babyadopter.entities.Item;
import com.ralsavo.android.babyadopter.entities.Location;
import com.ralsavo.android.babyadopter.entities.Option;
import com.ralsavo.android.babyadopter.entities.OptionType;
import com.ralsavo.android.babyadopter.entities.TrophyCharacter;
import com.ralsavo.android.babyadopter.entities.TrophyCharacterContainerType;

/**
 * Holds no static state: every caller that builds its own instance gets the same catalogs and its
 * own copy of each tuning field.
 */
public class Constants {
    /**
     * Runs once per instance and is the only place `res` is set, so each list method that calls
     * res.getString depends on this constructor having completed.
     */
    public Constants () {
        // Captures Resources from the application context returned by MyApp.getContext();
        // getString calls made later through it use whatever resources that context resolves.
        res = MyApp.getContext().getResources();
    }
    /**
     * Has no initializer, so the value assigned in the constructor is the one every list method
     * sees; it is never reassigned afterwards.
     */
    private Resources res;

    /**
     * Unlike the other catalogs, needs no `res`: names are literals, and the picture and
     * description are passed on as raw resource ids for the caller to resolve.
     */
    public Baby[] getBabyList() {
        // The type argument is a bitwise OR of BabyType values, so one baby can carry several
        // types; the third entry combines Black and Indian into one int.
        return new Baby[]{
                new Baby(1, "Emma", BabyType.White.getValue(), BabyGender.Female, false, R.drawable.baby_grown_1_0_0_0_0_a, R.string.baby1desc),
                new Baby(2, "Alex", BabyType.Black.getValue(), BabyGender.Male, false, R.drawable.baby_grown_2_0_0_0_0_a, R.string.baby2desc),
                new Baby(3, "Uma", BabyType.Black.getValue() | BabyType.Indian.getValue(), BabyGender.Female, false, R.drawable.baby_grown_3_0_0_0_0_a, R.string.baby3desc),
                new Baby(4, "Leo", BabyType.White.getValue(), BabyGender.Male, false, R.drawable.baby_grown_4_0_0_0_0_a, R.string.baby4desc)
        };
    }

    /**
     * Each of the four option lists holds one entry with id 1; the third argument rises across
     * them: 0 for socks, 299 for clothes, 499 for shoes and 699 for hats.
     */
    public Option[] getSocksOptionList() {
        return new Option[] {
                new Option(1, res.getString(R.string.socks1), 0, OptionType.Socks)
        };
    }

    /**
     * Builds a new one-entry array on each call, so a caller that changes the returned Option does
     * not affect later calls.
     */
    public Option[] getClothesOptionList() {
        return new Option[] {
                new Option(1, res.getString(R.string.clothes1), 299, OptionType.Clothes)
        };
    }

    /**
     * Same shape as the other option lists, with an OptionType tag that keeps options with the
     * same id 1 apart across categories.
     */
    public Option[] getShoesOptionList() {
        return new Option[] {
                new Option(1, res.getString(R.string.shoes1), 499, OptionType.Shoes)
        };
    }

    /**
     * The last of the four clothing categories, matching the four resource-name formatters and
     * ClothesSectionCount further down.
     */
    public Option[] getHatOptionList() {
        return new Option[] {
                new Option(1, res.getString(R.string.hat1), 699, OptionType.Hat)
        };
    }

    /**
     * Builds eleven food entries with ids 1 through 11. The fourth numeric argument is 25 for each
     * one, while the third ranges from 0 to 9.
     */
    public FoodItem[] getFoodList() {
        // Several foods share one eating sound: six use the generic clip, three the soft-drink
        // clip and two the milk clip. Each food has its own picture and its own steps layout.
        return new FoodItem[] {
                new FoodItem(1, res.getString(R.string.tortilla), 0, 25, R.drawable.food1a, R.raw.eating_generic, R.layout.eating1_steps),
                new FoodItem(2, res.getString(R.string.salamisandwich), 9, 25, R.drawable.food2a, R.raw.eating_generic, R.layout.eating2_steps),
                new FoodItem(3, res.getString(R.string.cheesesandwich), 6, 25, R.drawable.food3a, R.raw.eating_generic, R.layout.eating3_steps),
                new FoodItem(4, res.getString(R.string.pizza), 9, 25, R.drawable.food4a, R.raw.eating_generic, R.layout.eating4_steps),
                new FoodItem(5, res.getString(R.string.hotdog), 8, 25, R.drawable.food5a, R.raw.eating_generic, R.layout.eating5_steps),
                new FoodItem(6, res.getString(R.string.hamburger), 6, 25, R.drawable.food6a, R.raw.eating_generic, R.layout.eating6_steps),
                new FoodItem(7, res.getString(R.string.orangejuice), 8, 25, R.drawable.food7a, R.raw.eating_softdrink, R.layout.eating7_steps),
                new FoodItem(8, res.getString(R.string.applejuice), 9, 25, R.drawable.food8a, R.raw.eating_softdrink, R.layout.eating8_steps),
                new FoodItem(9, res.getString(R.string.chocolatedrink), 6, 25, R.drawable.food9a, R.raw.eating_babymilk, R.layout.eating9_steps),
                new FoodItem(10, res.getString(R.string.tea), 2, 25, R.drawable.food10a, R.raw.eating_babymilk, R.layout.eating10_steps),
                new FoodItem(11, res.getString(R.string.water), 0, 25, R.drawable.food11a, R.raw.eating_softdrink, R.layout.eating11_steps)
        };
    }

    /**
     * Lists twenty toys whose ids are distinct powers of two, so any owned set fits in one int.
     * For example, owning car (1) and bear (4) gives the mask 5. The largest id, 8388608, is 2 to
     * the 23rd, well inside int range.
     */
    public Item[] getToyList() {
        // The ids jump over 32768, 131072, 262144 and 1048576, so a new toy can take one of those
        // bits without clashing. Each toy here costs 299.
        return new Item[] {
                new Item(1, res.getString(R.string.car), 299, R.drawable.toy1),

                new Item(2, res.getString(R.string.cat), 299, R.drawable.toy2),
                new Item(4, res.getString(R.string.bear), 299, R.drawable.toy4),
                new Item(8, res.getString(R.string.dinosaur), 299, R.drawable.toy8),

                new Item(16, res.getString(R.string.unicorn), 299, R.drawable.toy16),
                new Item(32, res.getString(R.string.pegasus), 299, R.drawable.toy32),
                new Item(64, res.getString(R.string.duck), 299, R.drawable.toy64),

                new Item(128, res.getString(R.string.cow), 299, R.drawable.toy128),
                new Item(256, res.getString(R.string.guitar), 299, R.drawable.toy256),

                new Item(512, res.getString(R.string.plushcat), 299, R.drawable.toy512),
                new Item(1024, res.getString(R.string.bunny), 299, R.drawable.toy1024),
                new Item(2048, res.getString(R.string.mermaid), 299, R.drawable.toy2048),

                new Item(4096, res.getString(R.string.drum), 299, R.drawable.toy4096),
                new Item(8192, res.getString(R.string.piano), 299, R.drawable.toy8192),
                new Item(16384, res.getString(R.string.spider), 299, R.drawable.toy16384),
                new Item(65536, res.getString(R.string.xylophone), 299, R.drawable.toy65536),

                new Item(524288, res.getString(R.string.hippo), 299, R.drawable.toy524288),
                new Item(2097152, res.getString(R.string.giraffe), 299, R.drawable.toy2097152),
                new Item(4194304, res.getString(R.string.elephant), 299, R.drawable.toy4194304),
                new Item(8388608, res.getString(R.string.turtle), 299, R.drawable.toy8388608)
        };
    }

    /**
     * Splits the toys into three groups: this one has six entries and the next two have seven
     * each. Together they cover each of the twenty ids in getToyList exactly once, so a new or
     * changed toy must be edited in the full list and in one group.
     */
    public Item[] getToyGroup1List() {
        // The entries copy the name, price and drawable of the same id in getToyList. OR-ing this
        // group's ids gives the mask 8480256.
        return new Item[] {

                new Item(8192, res.getString(R.string.piano), 299, R.drawable.toy8192),
                new Item(65536, res.getString(R.string.xylophone), 299, R.drawable.toy65536),
                new Item(8388608, res.getString(R.string.turtle), 299, R.drawable.toy8388608),

                new Item(512, res.getString(R.string.plushcat), 299, R.drawable.toy512),
                new Item(16384, res.getString(R.string.spider), 299, R.drawable.toy16384),
                new Item(1024, res.getString(R.string.bunny), 299, R.drawable.toy1024)
        };
    }

    /**
     * Second toy group, holding seven ids, including the lowest bits 1 and 2. None of them appears
     * in another group.
     */
    public Item[] getToyGroup2List() {
        // Entry order here differs from getToyList, so code that indexes into this array sees this
        // order and not the id order.
        return new Item[] {

                new Item(2048, res.getString(R.string.mermaid), 299, R.drawable.toy2048),
                new Item(1, res.getString(R.string.car), 299, R.drawable.toy1),
                new Item(16, res.getString(R.string.unicorn), 299, R.drawable.toy16),
                new Item(32, res.getString(R.string.pegasus), 299, R.drawable.toy32),
                new Item(64, res.getString(R.string.duck), 299, R.drawable.toy64),

                new Item(2, res.getString(R.string.cat), 299, R.drawable.toy2),
                new Item(524288, res.getString(R.string.hippo), 299, R.drawable.toy524288)
        };
    }

    /**
     * Third toy group, holding seven ids, including the two highest-but-one bits 2097152 and
     * 4194304.
     */
    public Item[] getToyGroup3List() {
        // Membership must stay disjoint from the other two groups for the three arrays together to
        // equal the full toy list.
        return new Item[] {

                new Item(8, res.getString(R.string.dinosaur), 299, R.drawable.toy8),
                new Item(128, res.getString(R.string.cow), 299, R.drawable.toy128),
                new Item(4096, res.getString(R.string.drum), 299, R.drawable.toy4096),

                new Item(4, res.getString(R.string.bear), 299, R.drawable.toy4),
                new Item(2097152, res.getString(R.string.giraffe), 299, R.drawable.toy2097152),
                new Item(4194304, res.getString(R.string.elephant), 299, R.drawable.toy4194304),
                new Item(256, res.getString(R.string.guitar), 299, R.drawable.toy256)
        };
    }

    /**
     * Lists ten tools whose ids are the powers of two from 1 to 512, giving a full mask of 1023.
     * Prices range from 99 to 599.
     */
    public Item[] getToolList() {
        // Ids share bit values with the toy and furniture lists, so a mask taken from this list
        // means nothing against another list.
        return new Item[] {
                new Item(1, res.getString(R.string.tool1), 399, R.drawable.tool1),
                new Item(2, res.getString(R.string.tool2), 399, R.drawable.tool2),

                new Item(4, res.getString(R.string.tool4), 599, R.drawable.tool4),
                new Item(8, res.getString(R.string.tool8), 599, R.drawable.tool8),
                new Item(16, res.getString(R.string.tool16), 399, R.drawable.tool16),

                new Item(32, res.getString(R.string.tool32), 499, R.drawable.tool32),
                new Item(64, res.getString(R.string.tool64), 99, R.drawable.tool64),
                new Item(128, res.getString(R.string.tool128), 99, R.drawable.tool128),

                new Item(256, res.getString(R.string.tool256), 99, R.drawable.tool256),
                new Item(512, res.getString(R.string.tool512), 299, R.drawable.tool512)
        };
    }

    /**
     * Each of the five room furniture lists has fifteen items with ids 1 through 16384, so a fully
     * furnished room has the mask 32767. In each of them, the id 1 item costs 0.
     */
    public Item[] getBedroomItemList() {
        // The bed, at id 1 and price 0, is the one entry here with no cost.
        return new Item[] {
                new Item(1, res.getString(R.string.bed), 0, R.drawable.bedroomitem1),
                new Item(2, res.getString(R.string.dishes), 299, R.drawable.bedroomitem2),
                new Item(4, res.getString(R.string.pantry), 499, R.drawable.bedroomitem4),
                new Item(8, res.getString(R.string.freezer), 699, R.drawable.bedroomitem8),
                new Item(16, res.getString(R.string.fridge), 699, R.drawable.bedroomitem16),
                new Item(32, res.getString(R.string.trashcan), 199, R.drawable.bedroomitem32),
                new Item(64, res.getString(R.string.table), 399, R.drawable.bedroomitem64),
                new Item(128, res.getString(R.string.chair), 399, R.drawable.bedroomitem128),
                new Item(256, res.getString(R.string.computer), 899, R.drawable.bedroomitem256),
                new Item(512, res.getString(R.string.shelf), 199, R.drawable.bedroomitem512),
                new Item(1024, res.getString(R.string.filecabinet), 299, R.drawable.bedroomitem1024),
                new Item(2048, res.getString(R.string.safe), 499, R.drawable.bedroomitem2048),
                new Item(4096, res.getString(R.string.clock), 199, R.drawable.bedroomitem4096),
                new Item(8192, res.getString(R.string.fireextinguisher), 199, R.drawable.bedroomitem8192),
                new Item(16384, res.getString(R.string.toymouse), 199, R.drawable.bedroomitem16384)
        };
    }

    /**
     * Numbered duplicates format one string resource with an index, for example chairx with 1 and
     * with 2. Each pair shares a drawable, so only the formatted name tells the two apart.
     */
    public Item[] getControlCenterItemList() {
        // String.format ignores surplus arguments, so if a translated format string had no
        // placeholder, both numbered items would get the same name. Formatting uses the default
        // locale.
        return new Item[] {
                new Item(1, res.getString(R.string.firstaidkit), 0, R.drawable.controlitem1),
                new Item(2, res.getString(R.string.scifitoolcase), 499, R.drawable.controlitem2),
                new Item(4, res.getString(R.string.trashcan), 199, R.drawable.bedroomitem32),

                new Item(8, String.format(res.getString(R.string.chairx), 1), 399, R.drawable.controlitem8),
                new Item(16, String.format(res.getString(R.string.chairx), 2), 399, R.drawable.controlitem8),

                new Item(32, String.format(res.getString(R.string.largedisplayx), 1), 699, R.drawable.controlitem32),
                new Item(64, String.format(res.getString(R.string.largedisplayx), 2), 699, R.drawable.controlitem32),

                new Item(128, String.format(res.getString(R.string.tabletx), 1), 199, R.drawable.controlitem128),
                new Item(256, String.format(res.getString(R.string.tabletx), 2), 199, R.drawable.controlitem128),

                new Item(512, res.getString(R.string.controlpanel), 899, R.drawable.controlitem512),
                new Item(1024, String.format(res.getString(R.string.tacticaldisplayx), 1), 599, R.drawable.controlitem1024),
                new Item(2048, String.format(res.getString(R.string.tacticaldisplayx), 2), 599, R.drawable.controlitem1024),

                new Item(4096, String.format(res.getString(R.string.spacesuitx), 1), 699, R.drawable.controlitem4096),
                new Item(8192, String.format(res.getString(R.string.spacesuitx), 2), 699, R.drawable.controlitem4096),
                new Item(16384, res.getString(R.string.plant), 199, R.drawable.controlitem16384)
        };
    }

    /**
     * Reuses the bedroom clock and trash-can drawables, under new ids 8 and 4096, and formats
     * chairx and computerx with indexes 1 to 4.
     */
    public Item[] getClassroomItemList() {
        // The mail inbox at id 1 is the free item. Four chairs at 399 and four computers at 899
        // fill bits 16 to 2048.
        return new Item[] {
                new Item(1, res.getString(R.string.mailinbox), 0, R.drawable.classroomitem1),

                new Item(2, String.format(res.getString(R.string.tablex), 1), 299, R.drawable.classroomitem2),
                new Item(4, String.format(res.getString(R.string.tablex), 2), 299, R.drawable.classroomitem2),

                new Item(8, res.getString(R.string.clock), 199, R.drawable.bedroomitem4096),

                new Item(16, String.format(res.getString(R.string.chairx), 1), 399, R.drawable.classroomitem16),
                new Item(32, String.format(res.getString(R.string.chairx), 2), 399, R.drawable.classroomitem16),
                new Item(64, String.format(res.getString(R.string.chairx), 3), 399, R.drawable.classroomitem16),
                new Item(128, String.format(res.getString(R.string.chairx), 4), 399, R.drawable.classroomitem16),

                new Item(256, String.format(res.getString(R.string.computerx), 1), 899, R.drawable.classroomitem256),
                new Item(512, String.format(res.getString(R.string.computerx), 2), 899, R.drawable.classroomitem256),
                new Item(1024, String.format(res.getString(R.string.computerx), 3), 899, R.drawable.classroomitem256),
                new Item(2048, String.format(res.getString(R.string.computerx), 4), 899, R.drawable.classroomitem256),

                new Item(4096, res.getString(R.string.trashcan), 199, R.drawable.bedroomitem32),

                new Item(8192, res.getString(R.string.cart), 299, R.drawable.classroomitem8192),
                new Item(16384, res.getString(R.string.midikeyboard), 199, R.drawable.classroomitem16384)
        };
    }

    /**
     * Reuses four bedroom drawables (trash can, table, clock and fire extinguisher). The trash can
     * here is the free id 1 item, although it costs 199 in other rooms.
     */
    public Item[] getLabItemList() {
        // Prices range from 0 to 1599. The last four bits before the clock (laser, 3D printer,
        // microscope) carry the highest prices in this list.
        return new Item[] {
                new Item(1, res.getString(R.string.trashcan), 0, R.drawable.bedroomitem32),
                new Item(2, res.getString(R.string.medicalinstruments), 899, R.drawable.labitem2),
                new Item(4, res.getString(R.string.table), 399, R.drawable.bedroomitem64),
                new Item(8, res.getString(R.string.computer), 899, R.drawable.labitem8),
                new Item(16, res.getString(R.string.chair), 399, R.drawable.labitem16),
                new Item(32, res.getString(R.string.stool), 199, R.drawable.labitem32),

                new Item(64, String.format(res.getString(R.string.barrelx), 1), 499, R.drawable.labitem64),
                new Item(128, String.format(res.getString(R.string.barrelx), 2), 499, R.drawable.labitem128),

                new Item(256, res.getString(R.string.testtubes), 199, R.drawable.labitem256),
                new Item(512, res.getString(R.string.laser), 1399, R.drawable.labitem512),
                new Item(1024, res.getString(R.string.printer3d), 1499, R.drawable.labitem1024),
                new Item(2048, res.getString(R.string.microscope), 1599, R.drawable.labitem2048),
                new Item(4096, res.getString(R.string.clock), 199, R.drawable.bedroomitem4096),
                new Item(8192, res.getString(R.string.fireextinguisher), 199, R.drawable.bedroomitem8192),
                new Item(16384, res.getString(R.string.cart), 299, R.drawable.labitem16384)
        };
    }

    /**
     * Numbered pairs (radar, excavator, ATV) share a drawable and a price and differ only in the
     * index passed to String.format.
     */
    public Item[] getPlanetBaseItemList() {
        // The shovel at id 1 costs 0. The two ATVs at 1999 each are the highest price across all
        // the item lists.
        return new Item[] {
                new Item(1, res.getString(R.string.shovel), 0, R.drawable.baseitem1),
                new Item(2, res.getString(R.string.firstaidkit), 199, R.drawable.baseitem2),
                new Item(4, res.getString(R.string.scifitoolcase), 199, R.drawable.baseitem4),
                new Item(8, res.getString(R.string.ladder), 199, R.drawable.baseitem8),
                new Item(16, res.getString(R.string.telescope), 799, R.drawable.baseitem16),
                new Item(32, res.getString(R.string.antenna), 199, R.drawable.baseitem32),
                new Item(64, res.getString(R.string.bridge), 299, R.drawable.baseitem64),

                new Item(128, String.format(res.getString(R.string.radarx), 1), 799, R.drawable.baseitem128),
                new Item(256, String.format(res.getString(R.string.radarx), 2), 799, R.drawable.baseitem128),

                new Item(512, String.format(res.getString(R.string.excavatorx), 1), 1399, R.drawable.baseitem512),
                new Item(1024, String.format(res.getString(R.string.excavatorx), 2), 1399, R.drawable.baseitem512),

                new Item(2048, String.format(res.getString(R.string.atvx), 1), 1999, R.drawable.baseitem2048),
                new Item(4096, String.format(res.getString(R.string.atvx), 2), 1999, R.drawable.baseitem2048),

                new Item(8192, res.getString(R.string.weldingtorch), 999, R.drawable.baseitem8192),
                new Item(16384, res.getString(R.string.mobilelab), 799, R.drawable.baseitem16384)
        };
    }

    /**
     * Builds seventeen care actions. Their ids are not powers of two and skip values such as 3, 4,
     * 14, 18, 19, 21 and 22, so they identify actions one at a time rather than as bits.
     */
    public Action[] getCareActionList() {
        // The third argument is 5 for each action, the same number as CARE_AWARD_DEFAULT. The two
        // are separate literals, so changing one leaves the other as it is.
        return new Action[] {
                new Action(1, res.getString(R.string.puttobed), 5, R.drawable.action1, R.raw.sound_action1, R.layout.action1_steps),
                new Action(2, res.getString(R.string.dolabtests), 5, R.drawable.action2, R.raw.sound_action2, R.layout.action2_steps),

                new Action(5, res.getString(R.string.takeashot), 5, R.drawable.action5, R.raw.sound_action5, R.layout.action5_steps),
                new Action(6, res.getString(R.string.underwears), 5, R.drawable.action6, R.raw.sound_action6, R.layout.action6_steps),

                new Action(7, res.getString(R.string.love), 5, R.drawable.action7, R.raw.sound_action7, R.layout.action7_steps),
                new Action(8, res.getString(R.string.hug), 5, R.drawable.action8, R.raw.sound_action8, R.layout.action8_steps),
                new Action(9, res.getString(R.string.kiss), 5, R.drawable.action9, R.raw.sound_action9, R.layout.action9_steps),

                new Action(10, res.getString(R.string.lookatearth), 5, R.drawable.action10, R.raw.sound_action10, R.layout.action10_steps),
                new Action(11, res.getString(R.string.playwithdog), 5, R.drawable.action11, R.raw.sound_action11, R.layout.action11_steps),
                new Action(12, res.getString(R.string.singsong), 5, R.drawable.action12, R.raw.sound_action12, R.layout.action12_steps),

                new Action(13, res.getString(R.string.book), 5, R.drawable.action13, R.raw.sound_action13, R.layout.action13_steps),

                new Action(15, res.getString(R.string.lookatstars), 5, R.drawable.action15, R.raw.sound_action15, R.layout.action15_steps),
                new Action(16, res.getString(R.string.workout), 5, R.drawable.action16, R.raw.sound_action16, R.layout.action16_steps),
                new Action(17, res.getString(R.string.cat), 5, R.drawable.action17, R.raw.sound_action17, R.layout.action17_steps),

                new Action(20, res.getString(R.string.actionMrkp20), 5, R.drawable.action20, R.raw.sound_action20, R.layout.action20_steps),

                new Action(23, res.getString(R.string.actionMrkp23), 5, R.drawable.action23, R.raw.sound_action23, R.layout.action23_steps),
                new Action(24, res.getString(R.string.actionMrkp24), 5, R.drawable.action24, R.raw.sound_action24, R.layout.action24_steps)
        };
    }

    /**
     * Builds five locations. Each has a numeric id, a fixed key string, a display-name string id
     * and a raw background resource. The display name is passed as an id rather than resolved
     * through `res`.
     */
    public Location[] getLocationList() {
        // The Bedroom id, 160, is the value of DEFAULT_LOCATION_ID, so the two must change
        // together. The ids are not consecutive and not in sorted order.
        return new Location[] {
                new Location(160, "Bedroom", R.string.strBedroom, R.raw.bckg_spaceship_bedroom_1),
                new Location(159, "Classroom", R.string.strClassroom, R.raw.bckg_spaceship_classroom_1),
                new Location(157, "ControlCenter", R.string.strControlCenter, R.raw.bckg_spaceship_command_2),
                new Location(153, "Lab", R.string.strLab, R.raw.bckg_spaceship_lab_1),
                new Location(155, "PlanetBase", R.string.strPlanetBase, R.raw.bckg_space_base_2)
        };
    }

    /**
     * Builds thirty-eight trophy characters whose long ids run through every power of two from 1
     * to 2 to the 37th (137438953472). A full collection therefore needs a 64-bit mask.
     */
    public TrophyCharacter[] getTrophyCharacterList() {
        // Ids from 2147483648 up exceed int range, which is why each literal carries the L suffix.
        // The last argument is 0, 1 or a steps layout id, depending on the entry.
        return new TrophyCharacter[] {
                new TrophyCharacter(1L, "mister casper", TrophyCharacterContainerType.EggFourBands, 0, 100, 0),
                new TrophyCharacter(2L, "mister zachary", TrophyCharacterContainerType.EggGreenDots, 0, 100, 0),
                new TrophyCharacter(4L, "lucretia", TrophyCharacterContainerType.EggFourBands, 0, 200, 0),
                new TrophyCharacter(8L, "bekky", TrophyCharacterContainerType.EggGreenYellow, 500, 200, 0),
                new TrophyCharacter(16L, "miss anna eleanor", TrophyCharacterContainerType.EggGreenYellow, 600, 250, 0),

                new TrophyCharacter(32L, "miss ellen loise", TrophyCharacterContainerType.EggZigzag, 1000, 100, 0),
                new TrophyCharacter(64L, "millard", TrophyCharacterContainerType.EggGreenDots, 0, 200, 0),
                new TrophyCharacter(128L, "thelma catherine", TrophyCharacterContainerType.EggGreenYellow, 700, 100, R.layout.trophycharacter128_steps),
                new TrophyCharacter(256L, "mister brown", TrophyCharacterContainerType.EggGreenDots, 0, 100, 0),
                new TrophyCharacter(512L, "chester", TrophyCharacterContainerType.EggFourBands, 0, 250, R.layout.trophycharacter512_steps),

                new TrophyCharacter(1024L, "kevin", TrophyCharacterContainerType.EggZigzag, 2600, 300, R.layout.trophycharacter1024_steps),
                new TrophyCharacter(2048L, "mamie", TrophyCharacterContainerType.EggFlowers, 4500, 300, 0),
                new TrophyCharacter(4096L, "miss daisy", TrophyCharacterContainerType.EggFlowers, 5000, 150, 0),

                new TrophyCharacter(8192L, "miss caroline lavinia", TrophyCharacterContainerType.EggRed, 400, 150, R.layout.trophycharacter8192_steps),
                new TrophyCharacter(16384L, "wilson brothers", TrophyCharacterContainerType.EggRed, 800, 200, 0),
                new TrophyCharacter(32768L, "miss elizabeth ann", TrophyCharacterContainerType.EggGreenYellow, 1200, 200, 0),
                new TrophyCharacter(65536L, "theodore", TrophyCharacterContainerType.EggGreenYellow, 1400, 150, 0),
                new TrophyCharacter(131072L, "warren", TrophyCharacterContainerType.EggRed, 900, 100, 0),

                new TrophyCharacter(262144L, "doctor grover", TrophyCharacterContainerType.EggBlueDots, 0, 250, 0),
                new TrophyCharacter(524288L, "joe joe", TrophyCharacterContainerType.EggZigzag, 2300, 100, R.layout.trophycharacter524288_steps),

                new TrophyCharacter(1048576L, "claudia", TrophyCharacterContainerType.EggBlueDots, 0, 100, 0),
                new TrophyCharacter(2097152L, "miss sarah angelica", TrophyCharacterContainerType.EggGreenYellow, 1200, 200, R.layout.trophycharacter2097152_steps),
                new TrophyCharacter(4194304L, "mister fillmore", TrophyCharacterContainerType.EggGreenYellow, 2000, 200, 0),
                new TrophyCharacter(8388608L, "quincy", TrophyCharacterContainerType.EggGreenYellow, 1800, 200, 0),
                new TrophyCharacter(16777216L, "dolley", TrophyCharacterContainerType.EggBlueDots, 1800, 200, 0),

                new TrophyCharacter(33554432L, "mister tyler", TrophyCharacterContainerType.EggRed, 1800, 200, 0),
                new TrophyCharacter(67108864L, "mister polk", TrophyCharacterContainerType.EggBlueDots, 35000, 300, 0),
                new TrophyCharacter(134217728L, "spiro", TrophyCharacterContainerType.EggZigzag, 40000, 300, 0),
                new TrophyCharacter(268435456L, "mister stevenson", TrophyCharacterContainerType.EggFourBands, 45000, 300, 0),
                new TrophyCharacter(536870912L, "miss frances clara", TrophyCharacterContainerType.EggGreenDots, 50000, 300, 0),

                new TrophyCharacter(1073741824L, "franklin", TrophyCharacterContainerType.EggGreenDots, 1800, 200, 0),
                new TrophyCharacter(2147483648L, "mister coolidge", TrophyCharacterContainerType.EggBlueDots, 50000, 300, 0),
                new TrophyCharacter(4294967296L, "miss grace ann", TrophyCharacterContainerType.EggFourBands, 55000, 300, 0),
                new TrophyCharacter(8589934592L, "abigail", TrophyCharacterContainerType.EggFlowers, 60000, 300, 0),

                new TrophyCharacter(17179869184L, "mister grant", TrophyCharacterContainerType.EggFourBands, 65000, 400, 1),
                new TrophyCharacter(34359738368L, "miss appleton", TrophyCharacterContainerType.EggRed, 6000, 300, 1),

                new TrophyCharacter(68719476736L, "benjamin", TrophyCharacterContainerType.EggFlowers, 5000, 300, 1),
                new TrophyCharacter(137438953472L, "mister jackson", TrophyCharacterContainerType.EggFlowers, 50000, 300, 1)
        };
    }

    /**
     * The four power thresholds fall in descending order: 30, 8, -138 and -690. Edits should keep
     * that order.
     */
    public int MAX_POWER_NOT_HUNGRY = 30;
    public int MAX_POWER_HUNGRY = 8;
    public int MAX_POWER_MAD = -138;
    public int MAX_POWER_ABOUT_TO_DIE = -690;
    /**
     * CARE_DELAY_MINUTES is the only one of these delays whose unit appears in its name.
     */
    public int CARE_DELAY_MINUTES = 4;
    public int CARE_AWARD_DEFAULT = 5;
    public int FEEDING_DELAY = 45;

    /**
     * Pairs a code string with a cost of 50 in the fields that follow it.
     */
    public String RESET_TIMES_CODE = "RESET_CODE_PLACEHOLDER";
    public int RESET_TIMES_COST = 50;

    /**
     * Pairs a code string with the value 8500 in the field that follows it.
     */
    public String GIFT_CARD_CODE = "GIFT_CARD_CODE_PLACEHOLDER";
    public int GIFT_CARD_VALUE = 8500;

    /**
     * The two hours are on a 24-hour scale, so the span from 6 to 21 is fifteen hours.
     */
    public int MORNING_HOUR = 6;
    public int EVENING_HOUR = 21;

    /**
     * ADOPT_AWARD shares its value, 50, with EGG_CRACK_AWARD, but they are separate fields.
     */
    public int ADOPT_AWARD = 50;
    public int MAX_KARMA_SHOW_HAND = 150;

    /**
     * 3600 seconds is one hour.
     */
    public int EGG_CRACK_DELAY_SECONDS = 3600;
    public int EGG_CRACK_AWARD = 50;

    /**
     * Must equal an id in getLocationList; 160 matches the Bedroom entry.
     */
    public int DEFAULT_LOCATION_ID = 160;

    /**
     * The number and its preferences key name are paired, with 3 as the limit.
     */
    public int NEP_MAX_COUNT_IAP_TRIGGER = 3;
    public String NEP_COUNT_PARAM_NAME = "NEP_COUNT";

    /**
     * The count limit of 3 and the XP minimum of 350 are paired with the key name under which the
     * count is stored.
     */
    public int RATE_PROMPT_COUNT_MAX = 3;
    public int RATE_PROMPT_XP_MIN = 350;
    public String RATE_PROMPT_COUNT_PARAM_NAME = "RATE_PROMPT_COUNT";

    /**
     * Each formatter takes two integers. For example, String.format with 1 and 2 yields
     * optn_socks_1_2.
     */
    public String SOCKS_RES_FORMATTER = "optn_socks_%d_%d";
    public String CLOTHES_RES_FORMATTER = "optn_clothes_%d_%d";
    public String SHOES_RES_FORMATTER = "optn_shoes_%d_%d";
    public String HAT_RES_FORMATTER = "optn_hat_%d_%d";
    /**
     * Equals four, the number of clothing option lists and of resource-name formatters above.
     */
    public int ClothesSectionCount = 4;

    /**
     * Each prefix ends mid-name with no extension, so a caller must append the rest of the file
     * name to get a full address.
     */
    public String PRFX_BEDROOM_BCK = "https://s3.amazonaws.com/images.vendor.example/apps/baspace/locations/bedroom/1500x902/bedroom";
    public String PRFX_CONTROL_CENTER_BCK = "https://s3.amazonaws.com/images.vendor.example/apps/baspace/locations/control/1500x902/control";
    public String PRFX_CLASSROOM_BCK = "https://s3.amazonaws.com/images.vendor.example/apps/baspace/locations/classroom/1500x902/classroom";
    public String PRFX_LAB_BCK = "https://s3.amazonaws.com/images.vendor.example/apps/baspace/locations/lab/1500x902/lab";
    public String PRFX_PLANET_BASE_BCK = "https://s3.amazonaws.com/images.vendor.example/apps/baspace/locations/base/1500x902/base";

    /**
     * The preferences file name comes first, followed by three keys stored under it.
     */
    public String PREFS_NAME = "BASPACE_DATA";
    public String PREFS_HIGHEST_LEVEL_UNLOCKED = "HIGHEST_LEVEL_UNLOCKED";
    public String PREFS_XP = "XP";
    public String PREFS_SCORE = "SCORE";

    /**
     * Evaluates 1000 * 60 * 60 * 24 in int arithmetic, giving 86400000 (one day in milliseconds),
     * then widens it to long. Extending the product to about 25 days or more would overflow int
     * before the widening.
     */
    public long ALARM_MILLIS = 1000 * 60 * 60 * 24;

    /**
     * Holds the app id and a banner ad unit id in the ca-app-pub format.
     */
    public String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Holds a second ad unit id, and the fully qualified class name of an activity in another
     * package, stored as a plain string.
     */
    public String ADMOB_EGG_MATCH_INTERST_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    public String MATCH3_ACTIVITY_NAME = "com.ralsavo.android.eggformula.MainActivity";
}
