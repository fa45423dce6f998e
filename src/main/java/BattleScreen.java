/*
 * Runs the hero's side of the battle and field menus on a J2ME canvas. It tracks gold, item
 * stacks, a four-bit skill mask, a five-bit obtained mask, and a 40-slot store of members kept
 * outside the party. start clears everything and calls startTurn, which picks the sprite kind and
 * moves each party member into storage through copyStats; swapIn later brings a stored member back
 * into the party. handleInput and drawMenu share cursor, subIndex, menuSize and inSelection, with
 * slotGrid holding the item or member list being browsed, while updateTarget and drawTarget share
 * targetType. save and load must stream the same fields in the same order.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Reads and writes the party fields it inherits from BaseScreen (battlers, memberCount,
 * activeIndex, attr, kind, message) directly, so the methods here and the base class share that
 * state.
 */
public final class BattleScreen extends BaseScreen {
    /**
     * Set to 100 by reset and capped at 99999999 by addGold.
     */
    public int gold;
    /**
     * Bit type-1 is set for each learned teacher type; drawStats shows bits 0..3, and a value of
     * 15 (all four bits) makes isFull true.
     */
    public byte skillMask;
    /**
     * Bit attr-1 is set by markObtained; 31 (bits 0..4 all set) makes isBoss true.
     */
    public byte obtainedMask;
    /**
     * Stack size per item id, indexed by id-1 for 18 ids; addItem keeps each entry within 0..9.
     */
    public byte[] itemCounts;

    /**
     * The saved* arrays are parallel, indexed by stored id-1 for 40 ids; a savedLevel of 0 marks
     * that slot as empty.
     */
    public byte[] savedLevel;
    public byte[] savedAttack;
    public byte[] savedDodge;
    public byte[] savedDefense;
    public int[] savedHp;
    public int[] savedExp;

    /**
     * Computed by updateCapture and checked by canSelectAction for kind-16 actions.
     */
    public boolean canCapture;

    public Walker walker;

    /**
     * Selects sprite slot 38 when 0 and slot 39 otherwise in drawAt.
     */
    public int mode;
    /**
     * Set by beginMenu. With 0, every action is selectable and items are gated by fieldUse; any
     * other value gates actions by MP and items by battleUse, and 1 also blocks items and action
     * kinds 14 and 16.
     */
    private byte subMode;
    /**
     * Number of top-level cursor entries: 5 when subMode is 0, which makes the save entry at
     * cursor 4 reachable, otherwise 4.
     */
    private byte maxCount;
    /**
     * Wrap length for left/right: 4 for the basic actions, or the active member's skillCount on
     * the skill row.
     */
    private byte menuSize;

    /**
     * True while up/down/fire/back browse the slotGrid list under cursor 2 or 3 instead of moving
     * the cursor.
     */
    public boolean inSelection;
    private boolean hasItems;

	public SlotGrid slotGrid = new SlotGrid();
    /**
     * Row 0 holds basic actions, 1 skills, 2 items, 3 member swap and 4 save.
     */
    public short cursor;
    /**
     * Position within the current row, kept in 0..menuSize-1 by wrap-around.
     */
    private short subIndex;

    public BattleScreen(GameCanvas canvas) {
        super(canvas);
        // These sizes must match the counts used in reset, save and load (18 and 40).
        itemCounts = new byte[18];
        savedLevel = new byte[40];
        savedAttack = new byte[40];
        savedDodge = new byte[40];
        savedDefense = new byte[40];
        savedHp = new int[40];
        savedExp = new int[40];
        // reset runs before walker exists, which works because reset never touches walker.
        this.reset();
        this.walker = new Walker(canvas);
    }

    /**
     * Restores defaults on top of the base reset: mode 0, 100 gold, no skills or obtained bits,
     * empty stacks and an empty store.
     */
    public final void reset() {
		super.reset();
        mode = 0;
        gold = 100;
        skillMask = 0;
        obtainedMask = 0;
        for (int index = 0; index < 18; ++index) {
            itemCounts[index] = 0;
        }
        for (int index = 0; index < 40; ++index) {
            savedLevel[index] = 0;
            savedAttack[index] = 0;
            savedDodge[index] = 0;
            savedDefense[index] = 0;
            savedHp[index] = 0;
            savedExp[index] = 0;
        }
    }

    /**
     * Always returns true.
     */
    public final boolean start(boolean firstHero, int attr) {
        this.reset();
        this.startTurn(firstHero,attr);
        return true;
    }

    /**
     * Loads the sprite slots drawAt uses: slots 38 and 39 come from kind and kind+1, slot 22 is
     * set only for kind 84 or 86, and slot 40 is an icon chosen by attr.
     */
    public final void prepare() {
        this.canvas.setSprite(20, 79);
        this.canvas.setSprite(21, 80);
        this.canvas.setSprite(38, kind);
        this.canvas.setSprite(39, kind + 1);
        if(kind==84) {
			this.canvas.setSprite(22, 81);
		}
        if(kind==86) {
			this.canvas.setSprite(22, 82);
		}
        this.canvas.images[40] = GameData.loadIcon(83, attr);
		if (this.activeIndex==-1||this.battlers[this.activeIndex]==null) {
			return;
		}
        // Uses the same sequence as the member swap in handleInput: clear ready, then prepare the
        // newly active battler.
        this.ready = false;
        this.battlers[this.activeIndex].prepare();
    }

    /**
     * Frees slots 38, 39, 40 and 22; slots 20 and 21, also set by prepare, are left loaded.
     */
    public final void release() {
		this.canvas.clearSprite(38);
		this.canvas.clearSprite(39);
		this.canvas.clearSprite(40);
		this.canvas.clearSprite(22);
		if (this.activeIndex!=-1) {
			this.battlers[this.activeIndex].release();
		}
	}

    public final void show() {
        drawAt(0, 0);
    }

	/**
	 * Positions are offsets from the shifted origin. With y = 0, the kind sprite and lastY land at
	 * y 60, the attribute icon 6 px right and at y 70, the info at (x+30, 110) and the message at
	 * (x+45, 45).
	 */
	public final void drawAt(int x,int y) {
		x -= this.offsetX;

		if (this.activeIndex!=-1) {
			this.battlers[this.activeIndex].show();
		}

		this.lastX = x;
		this.lastY = 80 + y - 20;
		if (this.showIcon) {
			if (mode==0) {
				this.canvas.drawImageAt(this.canvas.graphics,this.canvas.images[38],x,80 + y - 20);
			}else {
				this.canvas.drawImageAt(this.canvas.graphics,this.canvas.images[39],x,80 + y - 20);
			}
			this.canvas.drawImageAt(this.canvas.graphics,this.canvas.images[40],x + 6,90 + y - 20);
		}
		drawInfo(x + 30,130 + y - 20);
		drawMessage(x + 45,65 + y-20);
	}

	/**
	 * kind becomes 84 for the first hero and 86 otherwise; prepare later derives the sprite slots
	 * from this value.
	 */
	public final void startTurn(boolean firstHero,int attr) {
		int i=0;
        skillMask = 0;
		if (firstHero) {
			this.kind=84;
		}else {
			this.kind=86;
		}
		this.turnStarted = true;
        this.attr = (byte) attr;
        // The count is read once, so the loop runs the starting number of times even though
        // copyStats removes a member on each pass.
        int memberCount = this.memberCount;

        // every member in the party is moved into storage
        while (i < memberCount) {
            this.copyStats(this.state(0).id, 0);
            ++i;
        }
    }

	/**
	 * Draws the header image at y 152 with gold overlaid at (82, 158).
	 */
	public final void drawHeader(Image image) {
        this.canvas.drawImage(image, 0, 152);

        this.drawNumber(gold, 82, 158);
    }

	public final void drawStats() {
		this.canvas.graphics.setColor(0);
        canvas.drawText("罗达 Lv" + this.level, 74, 14);
        // attr is 1-based, so attr 1 reads names[0].
        canvas.drawText("属性 " + GameData.table.names[attr - 1], 74, 30);
        canvas.drawText("HP" + this.hp + "MP" + this.mp, 74, 46);
        canvas.drawText("攻击" + this.attack, 74, 62);
        canvas.drawText("回避" + this.dodge, 74, 78);
        canvas.drawText("魔力" + this.magic, 74, 94);
        canvas.drawText("防御" + this.defense, 74, 110);
        String expText = "EXP " + this.exp + "/";
        // A nextExp of -1 shows dashes in place of the next threshold.
        String expValue = this.nextExp() != -1 ? expText + this.nextExp() : expText + "-------";
        this.canvas.drawText(expValue, 74, 126);
        // Skill bits 0..3 map to sprites 32..35, placed 20 px apart starting at x 78.
        if ((this.skillMask & 1) != 0) {
            this.canvas.drawSprite(32, 78, 139);
        }
        if ((this.skillMask & 2) != 0) {
            this.canvas.drawSprite(33, 98, 139);
        }
        if ((this.skillMask & 4) != 0) {
            this.canvas.drawSprite(34, 118, 139);
        }
        if ((this.skillMask & 8) != 0) {
            this.canvas.drawSprite(35, 138, 139);
        }
    }

	/**
	 * Uses the first teacher entry matching id, sets bit type-1 and returns type, or returns 0
	 * when no entry matches. For example, type 3 ORs in 1<<2 = 4.
	 */
	public final int learnSkill(int id) {
        for (int entry = 0; entry < GameData.table.teacherCount; ++entry) {
            if (GameData.table.teachers[entry].id != id) continue;
            byte type = GameData.table.teachers[entry].type;
            this.skillMask = (byte) (this.skillMask | 1 << type - 1);
            return type;
        }
        return 0;
    }

	/**
	 * Only the first teacher entry with a matching id decides the answer; later entries with the
	 * same id are never checked.
	 */
	public final boolean hasSkill(int id) {
        for (int entry = 0; entry < GameData.table.teacherCount; ++entry) {
            if (GameData.table.teachers[entry].id != id) continue;
            byte type = GameData.table.teachers[entry].type;
            if ((this.skillMask >> type - 1 & 1) != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

	/**
	 * Counts set bits among bits 0..3; for example, a mask of 5 (binary 0101) gives 2.
	 */
	public final int countSkills() {
        int count = 0;
        for (int index = 0; index < 4; ++index) {
            if ((this.skillMask >> index & 1) == 0) continue;
            ++count;
        }
        return count;
    }

	// an item stack holds at most 9
	public final int addItem(int id) {
        if (id == -1 || this.itemCounts[id - 1] == 9) {
            return -1;
        }
        this.itemCounts[id - 1] = (byte) (this.itemCounts[id - 1] + 1);
        return id;
    }

	/**
	 * Capture is allowed only if the battler is alive, the party has fewer than 4 members,
	 * currentHp is at most hp/10, the id has no stored copy, and the id is not already in the
	 * party. With hp 95, for example, the limit is 95/10 = 9, so currentHp must be 9 or less.
	 */
	public final void updateCapture(BattleState battleState) {
		this.canCapture = false;
		if (!battleState.isAlive()) {
			return ;
		}
		int id = battleState.id;
		if (this.memberCount==4) {
			return ;
		}
		if (battleState.currentHp>battleState.hp/10) {
			return;
		}
		if (this.savedLevel[id-1]!=0) {
			return ;
		}
		this.canCapture = true;
		for (int index=0;index<this.memberCount;index++) {
			if (this.state(index).id==id) {
				this.canCapture = false;
			}
		}
	}

	/**
	 * A type of 0 gives five top-level entries including save; any other type gives four. The
	 * cursor state is then cleared.
	 */
	public final void beginMenu(int type) {
		this.subMode = (byte)type;
		this.maxCount = 4;
		if (type==0) {
			this.maxCount = 5;
		}
		this.menuSize = 4;
		this.resetMenu();
	}

	public final void resetMenu() {
		this.cursor = 0;
		this.subIndex= 0;
		this.menuSize = 4;
		this.resetSelection();
	}
	/**
	 * Reloads slotGrid with the nonzero item indices so that hasItems reflects the current stacks,
	 * then clears the message.
	 */
	public final void resetSelection(){
		this.inSelection = false;
		this.hasItems = true;
		this.slotGrid.loadNonZeroIndices(this.itemCounts,GameData.table.entryCount);
		if (this.slotGrid.isEmpty()) {
			this.hasItems = false;
		}
		// Without a selected unit the skill entry (cursor 1) is not valid, so both cursor and
		// sub-index return to 0.
		if (!this.hasUnitSelected()&&this.cursor==1) {
			this.cursor = 0;
			this.subIndex = 0;
		}
		this.message = "";
	}

	/**
	 * Key 62 acts as back. Returns true only when beginAction was called; a member swap returns
	 * false even though it changes the active member.
	 */
	public final boolean handleInput() {
		boolean isBack = (this.canvas.keyDown(62)==1);

		boolean isFire = (this.canvas.keyDown(Canvas.FIRE)==1)||(this.canvas.keyDown(Canvas.KEY_NUM5)==1);

		boolean isPrev = (this.canvas.keyDown(Canvas.UP)==1)||(this.canvas.keyDown(Canvas.KEY_NUM2)==1);

		boolean isNext = (this.canvas.keyDown(Canvas.DOWN)==1)||(this.canvas.keyDown(Canvas.KEY_NUM8)==1);
		boolean isPrevSub = (this.canvas.keyDown(Canvas.LEFT)==1)||(this.canvas.keyDown(Canvas.KEY_NUM4)==1);
		boolean isNextSub = (this.canvas.keyDown(Canvas.RIGHT)==1)||(this.canvas.keyDown(Canvas.KEY_NUM6)==1);
		// The cursor moves only outside list selection and wraps at both ends. With maxCount 5, up
		// from 0 goes to 4 and down from 4 goes to 0.
		if (!this.inSelection) {
			if (isPrev||isNext) {
				this.subIndex = 0;
				this.message = "";
				if (isPrev) {
					--this.cursor;
					if (this.cursor<0) {
						this.cursor = (short)(this.maxCount-1);
					}
				}else {
					this.cursor = (short)((this.cursor+1)%this.maxCount);
				}
				// On the skill row with no unit selected, menuSize keeps its previous value.
				if (this.cursor == 0) {
					this.menuSize = 4;
				}else if (this.cursor==1&&this.hasUnitSelected()) {
					this.menuSize = (byte)this.activeState().skillCount;
				}
			}
		}
        // In subMode 0, fire on these rows does nothing; only left/right browsing works.
        if (this.cursor == 0 || this.cursor == 1) {
			if (isPrevSub) {
				--this.subIndex;
				if (this.subIndex<0) {
					this.subIndex = (byte)(this.menuSize-1);
				}
			}else if (isNextSub) {
				this.subIndex = (byte)((this.subIndex+1)%this.menuSize);
			}else if (isFire&&this.subMode!=0){
				if (this.cursor==0) {
					// The basic actions are action ids 46..49, one for each subIndex from 0 to 3.
					if (this.canSelectAction(46+this.subIndex)) {
						this.beginAction((short)(46+this.subIndex));
						return true;
					}
				}else if(this.hasUnitSelected()) {
					if (!this.canUseSkill()) {
						return  false;
					}
					int skill = this.activeState().skills[this.subIndex];
					if (this.canSelectAction(skill)) {
						this.beginAction((short)skill);
						return true;
					}
				}
			}
		}else if (this.cursor==2||this.cursor==3) {
			if (!this.inSelection) {
				if (isFire) {
					// Fire opens the item list only when stacks exist and subMode is not 1, or the
					// member list only when the party is non-empty; otherwise it returns false
					// without entering selection.
					if (this.cursor==2&&this.hasItems&&this.subMode!=1) {
						this.slotGrid.loadNonZeroIndices(this.itemCounts,GameData.table.entryCount);
					}else if (this.cursor==3&&this.memberCount!=0) {
						this.slotGrid.loadIds(this.battlers,this.memberCount);
					}else {
						return false;
					}
					this.slotGrid.reset();
					this.inSelection = true;
				}
			}else {
				if (isPrev) {
					this.slotGrid.prev();
				}else if (isNext){
					this.slotGrid.next();
				}else if (isBack) {
					this.inSelection=false;
				}else if (isFire) {
					if (this.cursor==2) {
						int slot = this.slotGrid.current();

						// A unit is taken from the stack only after canUseItem passes, and before
						// the item's action begins.
						if (this.canUseItem(slot)) {
							Entry entry = GameData.table.entries[slot-1];
							this.itemCounts[slot-1]--;
							this.beginAction(entry.action);
							this.inSelection = false;
							return true;
						}
					}else {
						// slotGrid.cur is used directly as the party index.
						int target = this.slotGrid.cur;
						// Choosing the current active member or a non-targetable one leaves the
						// selection open.
						if (this.activeIndex==target||!this.battlers[target].isTargetable()) {
							return false;
						}
						this.setActive(target);
						this.ready=false;
						this.battlers[this.activeIndex].prepare();
						this.message = new StringBuffer(String.valueOf(this.activeState().name)).append("!").toString();
						this.inSelection = false;
						return false;
					}
				}
			}
		}
		return false;
	}

    // draws a 12x12 cell of the icon sheet
    private static void drawIcon(int index, int x, int y) {
        canvas.drawFrame(3, x, y, 12, 12, index * 12, 0);
    }

	/**
	 * Draws the label column and the detail area for the current cursor row. In subMode 0 the
	 * label is a single line at y 195; otherwise two lines are drawn at y 185 and 203. Red
	 * (0xFF0000) marks an entry that cannot be chosen.
	 */
	public final void drawMenu(Image image) {
		String actionText;
        int actionX, actionY;
		drawIcon(0, 6, 182);
        drawIcon(1, 6, 196);
		this.canvas.graphics.setColor(0);
        if(cursor==0) {
			this.canvas.graphics.setColor(0);
            String mainText;
            int mainX, mainY;
			if(subMode==0) {
                mainText = "罗达";
                mainX = 33;
                mainY = 195;
			}else {
				this.canvas.drawCenteredText("罗达",33,185);
                mainText = "行动";
                mainX = 33;
                mainY = 203;
			}
			this.canvas.drawCenteredText(mainText,mainX,mainY);

			this.drawIcon(2,46,177);
			this.drawIcon(3,162,177);
			if (!this.canSelectAction(46+this.subIndex)) {
				this.canvas.graphics.setColor(0xFF0000);
			}

			// Action ids are 1-based, so the table index is id-1.
			Action action = GameData.table.actions[46+this.subIndex-1];
            actionText = describeAction(action);
            actionX = 110;
            actionY = 199;
            this.canvas.drawCenteredText(action.name,110,183);
            this.canvas.drawCenteredText(actionText,actionX,actionY);

		}else if(cursor==1) {
			this.canvas.graphics.setColor(0);
			if (!this.hasUnitSelected()) {
				this.canvas.graphics.setColor(0xFF0000);
			}
            String mainText;
            int mainX, mainY;
			if(subMode==0) {
                mainText = "怪兽";
                mainX = 33;
                mainY = 195;
			}else {
				this.canvas.drawCenteredText("怪兽",33,185);
                mainText = "行动";
                mainX = 33;
                mainY = 203;
			}
			this.canvas.drawCenteredText(mainText,mainX,mainY);
			// Without a selected unit only the red label is drawn; the arrows and skill detail are
			// skipped.
			if (!this.hasUnitSelected()) {
                    return;
                }
			this.drawIcon(2,46,177);
			this.drawIcon(3,162,177);

			int skill = this.activeState().skills[this.subIndex];

			if (!this.canSelectAction(skill)) {
				this.canvas.graphics.setColor(0xFF0000);
			}
			Action action = GameData.table.actions[skill-1];
            actionText = describeAction(action);
            actionX = 110;
            actionY = 199;
            this.canvas.drawCenteredText(action.name,110,183);
            this.canvas.drawCenteredText(actionText,actionX,actionY);

		}else if(cursor==2) {
			if (this.subMode==1||!this.hasItems) {
				this.canvas.graphics.setColor(0xFF0000);
			}
            this.canvas.drawCenteredText("道具",33,195);
            String mainText;
            int mainX,mainY;
			if (this.subMode!=0) {
				this.canvas.drawCenteredText("选择使用的道具", 110, 183);
                mainText = "T3";
                mainX = 110;
                mainY = 199;
            } else {
                mainText = "选择使用的道具";
                mainX = 110;
                mainY = 195;
            }
            this.canvas.drawCenteredText(mainText, mainX, mainY);
			// The list panel is drawn only while browsing.
			if (!this.inSelection) {
                    return;
                }

			this.canvas.drawImage(image,54,90);
			int current;
            // A current() value of 0 means no item is under the cursor, so the description sprites
            // and labels are skipped.
            if ((current = this.slotGrid.current()) != 0) {
                Entry entry = GameData.table.entries[current - 1];
                this.canvas.drawSprite(19, 123, 75);
				this.canvas.drawSprite(18, 43, 30);
                this.canvas.graphics.setColor(0);
                canvas.drawText(entry.labels[0], 48, 45);
                canvas.drawText(entry.labels[1], 48, 65);
            }

			this.canvas.graphics.setColor(0xDFDF);
			// column() picks the highlighted row inside the page; for example, column 2 fills the
			// band starting at y 131.
			this.canvas.graphics.fillRect(58, 115 + this.slotGrid.column()*18-20, 112, 18);
            byte[] ids = this.slotGrid.buffer;
            int row=0;
            // one page shows four rows
            while (row < 4 && ids[row + this.slotGrid.cur / 4*4] != 0) {
                Entry entry = GameData.table.entries[ids[row + this.slotGrid.cur / 4*4] - 1];
				if (this.canUseItem(ids[row + this.slotGrid.cur / 4*4])) {
					this.canvas.graphics.setColor(0);
				}else {
					this.canvas.graphics.setColor(0xFF0000);
				}
				this.canvas.drawText(entry.name, 60, 110 + 17 + row*18-20);
				this.canvas.drawText("" + this.itemCounts[ids[row + this.slotGrid.cur / 4*4] - 1], 150, 110 + 17 + row*18-20);
                ++row;
            }
			// The scroll arrows use sheet 4: x offset 12 for the up arrow at y 88, and 0 for the
			// down arrow at y 166.
			if (this.slotGrid.hasPrevRow()) {
				this.canvas.drawFrame(4, 106, 88, 12, 6, 12, 0);
			}
			if (this.slotGrid.hasNextRow()) {
				this.canvas.drawFrame(4, 106, 166, 12, 6, 0, 0);
			}
		}else if(cursor==3) {
			if (this.memberCount==0) {
				this.canvas.graphics.setColor(0xFF0000);
			}
            this.canvas.drawCenteredText("替换",33,195);
            String mainText;
            int mainX,mainY;
			if (this.subMode!=0) {
				this.canvas.drawCenteredText("选择怪兽",110,183);
                mainText = "T0";
                mainX = 110;
                mainY = 199;
            } else {
                mainText = "选择怪兽";
                mainX = 110;
                mainY = 195;
            }
			this.canvas.drawCenteredText(mainText, mainX, mainY);
			if (!this.inSelection) {
                        return;
                }

			this.canvas.drawImage(image,54,90);
			this.canvas.graphics.setColor(0xDFDF);
			this.canvas.graphics.fillRect(58, 115 + this.slotGrid.column()*18-20, 112, 18);
			// Uses the same page arithmetic as the item list, but is bounded by memberCount
			// instead of a 0 id.
			for (int row=this.slotGrid.cur/4*4;row<this.memberCount&&row<this.slotGrid.cur/4*4+4;row++) {
				if (this.activeIndex!=row&&this.battlers[row].isTargetable()) {
					this.canvas.graphics.setColor(0);
				}else {
					this.canvas.graphics.setColor(0xFF0000);
				}
				this.canvas.drawText(this.battlers[row].name,60,110+17+row%4*18-20);
				this.canvas.drawText(new StringBuffer(String.valueOf("Lv")).append(this.battlers[row].level).toString(),134,110+17+row%4*18-20);
			}
			if (this.slotGrid.hasPrevRow()) {
				this.canvas.drawFrame(4, 106, 88, 12, 6, 12, 0);
			}
			if (this.slotGrid.hasNextRow()) {
				this.canvas.drawFrame(4, 106, 166, 12, 6, 0, 0);
			}
		}else if(cursor==4) {
			actionText = " 保存";
        	actionY = 195;
             actionX = 33;
			this.canvas.drawCenteredText(actionText,actionX,actionY);

		}
    }

	/**
	 * Sets targetType from the pending action's kind and returns true once the target is settled.
	 * Kinds that need player input return false until fire is pressed.
	 */
	public final boolean updateTarget() {
		boolean isFire = (this.canvas.keyDown(Canvas.FIRE)==1)||(this.canvas.keyDown(Canvas.KEY_NUM5)==1);
		boolean isPrev = (this.canvas.keyDown(Canvas.UP)==1)||(this.canvas.keyDown(Canvas.KEY_NUM2)==1);
		boolean isNext = (this.canvas.keyDown(Canvas.DOWN)==1)||(this.canvas.keyDown(Canvas.KEY_NUM8)==1);
		boolean isPrevSub = (this.canvas.keyDown(Canvas.LEFT)==1)||(this.canvas.keyDown(Canvas.KEY_NUM4)==1);
		boolean isNextSub = (this.canvas.keyDown(Canvas.RIGHT)==1)||(this.canvas.keyDown(Canvas.KEY_NUM6)==1);
		byte kind = this.pending.kind;

		// For kinds 1, 2 and 17, a living opponent forces type 2 and a ready opponent forces type
		// 3; otherwise any direction toggles between 2 and 3.
		if (kind==1||kind==2||kind==17) {
			if(this.opponent.isAlive()) {
				this.targetType = 2;
				return true;
			}
			if (this.opponent.ready) {
				this.targetType = 3;
				return true;
			}
			if (isNextSub||isPrevSub||isPrev||isNext) {
				this.targetType = this.targetType==2?(byte)3:2;
			}
			if (isFire) {
				return true;
			}
		}else if(kind==13||kind==16) {
			this.targetType = 3;
			if (this.opponent.isAlive()) {
				this.targetType =2;
			}
			return true;
		}else if(kind==3||kind==4||kind==14||kind==18) {
			this.targetType = 0;
			return true;
		}else if(kind==5||19<=kind&&kind<=23) {
			this.targetType = 1;
			return true;
		}else if(6<=kind&&kind<=12) {
			if (!this.canUseSkill()) {
				this.targetType = 0;
				return true;
			}
			if (isNextSub||isPrevSub||isPrev||isNext) {
				this.targetType = (byte)(this.targetType^1);
			}else if(isFire) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Types 0 and 3 anchor sprite 28 at x 80, and types 1 and 2 at x 120. Types 2 and 3 use frame
	 * offset 11 for the marker, and any other value draws nothing.
	 */
	public final void drawTarget()
	{
		int x = 0;
		int frameX = 0;

		if(this.targetType==0) {
			this.canvas.drawSprite(28, 80, 100);
			x = 69;
		}else if(this.targetType==1) {
			this.canvas.drawSprite(28, 120, 100);
			x = 109;
		}else if(this.targetType==2) {
			this.canvas.drawSprite(28, 120, 100);
			x = 165;
			frameX = 11;
		}else if (this.targetType!=3) {
			return ;
		}else {
			this.canvas.drawSprite(28, 80, 100);
			x = 125;
			frameX = 11;
		}
		this.canvas.drawFrame(29, x, 100, 11, 11, frameX, 0);
    }

	/**
	 * The checks run in order: subMode 1 bans kinds 14 and 16, subMode 0 then allows everything,
	 * and otherwise MP must cover the cost and capture needs canCapture. For example, partyMp 5
	 * against a cost of 6 returns false.
	 */
	private boolean canSelectAction(int id) {
		byte kind = GameData.table.actions[id-1].kind;
		if (this.subMode==1&&(kind==14 ||kind==16)) {
			return false;
		}
		if (this.subMode==0) {
			return true;
		}
		if (this.partyMp<GameData.table.actions[id-1].mpCost) {
			return false;
		}
		if (kind == 16 && !this.canCapture) {
			return false;
		}
		return true;
    }

	/**
	 * In subMode 0 the entry's fieldUse gates use, otherwise battleUse does. A zero in the field for the
	 * current mode makes the item unusable.
	 */
	private boolean canUseItem(int id) {
        Entry entry = GameData.table.entries[id - 1];
		byte kind = GameData.table.actions[entry.action-1].kind;
        // This is the same set of kinds that updateTarget sends to target type 1.
        boolean targetsAlly = kind == 5 || 19 <= kind && kind <= 23;
		if (!this.canUseSkill()&&targetsAlly) {
			return false;
		}
        if (this.subMode == 0) {
            if (entry.fieldUse == 0) {
                return false;
            }
		}else if(entry.battleUse==0) {
			return false;
		}
		return true;
    }

    /**
     * Builds "MP" + cost, then an effect text, then "T" + turns. For example, kind 3 with cost 4,
     * amount 50 and turns 1 gives "MP4恢复50T1". An amount of 9999 swaps in the full-HP text, and
     * subKinds 1 and 3 with amount 0 get their own words.
     */
    private static String describeAction(Action action) {
        String text = new StringBuffer(String.valueOf("MP")).append(action.mpCost).toString();
        StringBuffer buffer;
		if (3<=action.kind&&action.kind<=5) {
			if (action.amount==9999) {
				buffer = new StringBuffer(String.valueOf(text)).append("HP全满");
			}else {
				String healText = new StringBuffer(String.valueOf(text)).append("恢复").toString();
				buffer = new StringBuffer(String.valueOf(healText)).append(action.amount);
			}
		}else if (action.kind==9) {
			buffer = new StringBuffer(String.valueOf(text)).append("状态恢复");
		}else if (action.kind==10) {
			buffer = new StringBuffer(String.valueOf(text)).append("攻击上升");
		}else if (action.kind==11) {
			buffer = new StringBuffer(String.valueOf(text)).append("防御上升");
		}else if (action.kind==12) {
			buffer = new StringBuffer(String.valueOf(text)).append("回避上升");
		}else if (action.kind==13) {
			buffer = new StringBuffer(String.valueOf(text)).append("净化");
		}else if (action.kind==14) {
			buffer = new StringBuffer(String.valueOf(text)).append("逃走");
		}else if (action.kind==16) {
			buffer = new StringBuffer(String.valueOf(text)).append("捕获");
		}else if (action.kind==17) {
			buffer = new StringBuffer(String.valueOf(text)).append("自爆");
		}else if (action.kind==18) {
			buffer = new StringBuffer(String.valueOf(text)).append("防御");
		}else if (action.subKind==1&&action.amount==0) {
			buffer = new StringBuffer(String.valueOf(text)).append("催眠");
		}else if(action.subKind==3&&action.amount==0) {
			buffer = new StringBuffer(String.valueOf(text)).append("麻痹");
		}else {
			String powerText = new StringBuffer(String.valueOf(text)).append("威力").toString();
			buffer = new StringBuffer(String.valueOf(powerText)).append(action.amount);
		}
		String description = buffer.toString();
		String turnText = new StringBuffer(String.valueOf(description)).append("T").toString();
		return new StringBuffer(String.valueOf(turnText)).append(action.turns).toString();
    }

    /**
     * Indexes outside 0..memberCount-1 are ignored and leave activeIndex unchanged.
     */
    public final void setActive(int index) {
		if (index<0||index>=this.memberCount) {
			return;
		}
		this.activeIndex = index;
	}

	/**
	 * count works only as a flag. With no targetable member, activeIndex becomes -1 and the method
	 * returns false; otherwise slotGrid is loaded with the party and reset for trySelect and
	 * drawSummonMenu.
	 */
	public final boolean anyTargetable() {
		int index = 0;
		int count = 0;

		while (index<this.memberCount) {
			if (this.state(index).isTargetable()) {
				count = 1;
			}
			index++;
		}
		if (count==0) {
			this.activeIndex = -1;
			return false;
		}
		this.slotGrid.loadIds(this.battlers,this.memberCount);
		this.slotGrid.reset();
		return true;
	}

    /**
     * Reads only the directional and FIRE keys, not the number keys. Returns true only when a
     * different targetable member becomes active.
     */
    public final boolean trySelect() {

        if(this.canvas.keyDown(Canvas.UP)==1) {
            this.slotGrid.prev();
        }else if(this.canvas.keyDown(Canvas.DOWN)==1) {
            this.slotGrid.next();
        }else if(this.canvas.keyDown(Canvas.FIRE)==1) {
            // Uses the grid's column as the party index, whereas handleInput uses slotGrid.cur.
            int index = this.slotGrid.column();
            if(activeIndex==index||!this.battlers[index].isTargetable()) {
                return false;
            }else {
                this.setActive(index);
                this.prepare();
                BattleState activeState = this.activeState();
                // The newly active member gets command 4 with action id 18 (table index 17) as its
                // effect, and its icon is hidden.
                activeState.command = 4;
                activeState.effect = GameData.table.actions[18 - 1];
                activeState.showIcon = false;
                this.message = new StringBuffer(String.valueOf(activeState.name)).append("!").toString();
                return true;
            }
        }
        return false;
    }
	/**
	 * Uses the same layout as the member list in drawMenu, drawn 20 px lower, with the title at y
	 * 194.
	 */
	public final void drawSummonMenu(Image image){
        this.canvas.graphics.setColor(0);
        this.canvas.drawCenteredText("选择下一个出场的怪兽", 86, 194);

        this.canvas.drawImage(image, 54, 110);
        this.canvas.graphics.setColor(0xDFDF);

        this.canvas.graphics.fillRect(58, 115+slotGrid.column()*18, 112, 18);
        this.canvas.graphics.setColor(57311);
        int index = slotGrid.cur/4*4;
        while (index < memberCount && index < 4 + slotGrid.cur/4*4) {
            if(activeIndex!=index&&this.battlers[index].isTargetable()) {
                this.canvas.graphics.setColor(0);
            }else {
                this.canvas.graphics.setColor(0xFF0000);
            }

            canvas.drawText(this.battlers[index].name, 60, 17 + index % 4 * 18 + 110);
            this.canvas.drawText(new StringBuffer(String.valueOf("Lv")).append(this.battlers[index].level).toString(), 134, 17 + index % 4 * 18 + 110);
            ++index;
        }
        if(slotGrid.hasPrevRow()) {
            this.canvas.drawFrame(4, 106, 108, 12, 6, 12, 0);
        }
        if(slotGrid.hasNextRow()) {
            this.canvas.drawFrame(4, 106, 186, 12, 6, 0, 0);
        }
    }

	/**
	 * Non-targetable members are raised to currentHp 1; targetable members are left as they are.
	 */
	public final void markFallen() {
		for(int index=0; index<this.memberCount;index++) {
			// Every member that is not targetable gets currentHp 1.
			if(!this.state(index).isTargetable()) {
				this.state(index).currentHp = 1;
			}
		}
	}

	/**
	 * Fields are written in the same order load reads them: walker, base state, gold (int), the two
	 * masks (bytes), then the arrays. Changing either order or any count breaks every existing
	 * save.
	 */
	public final void save(RecordStore rms) {
		this.walker.saveState();
		super.save(rms);
        GameData.storage.write(this.gold);
        GameData.storage.write(this.skillMask);
        GameData.storage.write(this.obtainedMask);

        // saveBytes and saveInts are given explicit counts that match the array sizes from the
        // constructor.
        GameData.saveBytes(this.itemCounts, 18);
        GameData.saveBytes(this.savedLevel, 40);
        GameData.saveBytes(this.savedAttack, 40);
        GameData.saveBytes(this.savedDodge, 40);
        GameData.saveBytes(this.savedDefense, 40);
        GameData.saveInts(this.savedHp, 40);
        GameData.saveInts(this.savedExp, 40);
	}

	/**
	 * The walker state and base state are read first, then the fields, mirroring save.
	 */
	public final void load(RecordStore rms) {
		this.walker.loadState();
		super.load(rms);
        this.gold = GameData.storage.readInt();
        this.skillMask = GameData.storage.readByte();
        this.obtainedMask = GameData.storage.readByte();

        GameData.loadBytes(this.itemCounts, 18);
        GameData.loadBytes(this.savedLevel, 40);
        GameData.loadBytes(this.savedAttack, 40);
        GameData.loadBytes(this.savedDodge, 40);
        GameData.loadBytes(this.savedDefense, 40);
        GameData.loadInts(this.savedHp, 40);
        GameData.loadInts(this.savedExp, 40);
	}

	/**
	 * 15 means all four skill bits are set.
	 */
	public final boolean isFull() {
		if(this.skillMask==15) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * attr is 1-based; for example, attr 3 sets bit 2 (value 4).
	 */
	public final void markObtained() {
		this.obtainedMask = (byte)(this.obtainedMask | 1 << this.attr-1);
	}

	/**
	 * True when any obtained bit is set.
	 */
	public final boolean hasObtained() {
		if(this.obtainedMask!=0) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * i is 1-based: i = 1 tests bit 0.
	 */
	public final boolean hasFlag(int i) {
		if((this.obtainedMask >> i-1&1)!=0) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 31 means all five bits 0..4 are set.
	 */
	public final boolean isBoss() {
		if(this.obtainedMask==31) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * This is a numeric comparison, not a bit test. For example, a mask of 16 (only bit 4) also
	 * returns true.
	 */
	public final boolean isAdvanced() {
		if(this.obtainedMask>=15) {
			return true;
		}else {
			return false;
		}
	}

	public final boolean isLastAttr() {
		if(this.attr==5) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Stores one member's stats in the 1-based storage slot id (1..40), then removes the member
	 * from the party. A stored level of 0 is what updateCapture and swapIn treat as an empty slot.
	 */
	public final void copyStats(int id,int index) {

		this.savedLevel[id-1] = this.state(index).level;

		this.savedAttack[id-1] = this.state(index).attack;
		this.savedDodge[id-1] = this.state(index).dodge;
		this.savedDefense[id-1] = this.state(index).defense;
		this.savedHp[id-1] = this.state(index).hp;
		this.savedExp[id-1] = this.state(index).exp;

		// The member is removed only after every stat has been read from state(index).
		this.removeMember(index);
	}

	/**
	 * The saved stats are written to memberCount-1, so this expects addMember to append the new member
	 * as the last party entry. Afterwards the storage slot is zeroed, which marks it empty again
	 * for updateCapture.
	 */
	public final void swapIn(int index) {
		// With a full party nothing happens and the stored slot keeps its data.
		if(this.isPartyFull()) {
			return;
		}else {
			this.addMember((byte)index,this.savedLevel[index-1]);
			int i = this.memberCount-1;
			this.state(i).attack = this.savedAttack[index-1];
			this.state(i).dodge = this.savedDodge[index-1];
			this.state(i).defense = this.savedDefense[index-1];
			// The stored int HP is narrowed to short.
			this.state(i).hp = (short)this.savedHp[index-1];
			this.state(i).exp = this.savedExp[index-1];
			// resetState runs after the stored stats are written onto the member.
			this.state(i).resetState();
			this.savedLevel[index-1] = 0;
			this.savedAttack[index-1] = 0;
			this.savedDodge[index-1] = 0;
			this.savedDefense[index-1] = 0;
			this.savedHp[index-1] = 0;
			this.savedExp[index-1] = 0;
			return;
		}
	}

	/**
	 * Only the upper bound is clamped; a negative argument lowers gold with no floor.
	 */
	public final void addGold(int i) {
		this.gold += i;
		if(this.gold>99999999) {
			this.gold = 99999999;
		}
	}
}
