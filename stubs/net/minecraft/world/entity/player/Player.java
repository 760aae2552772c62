// Stand-in for the host (Minecraft/NeoForge): common base of the server and client player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private GameType gameType = GameType.SURVIVAL;
    private int permissionLevel;
    private boolean fallFlying;

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public String getScoreboardName() { return gameProfile.getName(); }
    public Abilities getAbilities() { return abilities; }

    public GameType getGameMode() { return gameType; }
    public void setGameMode(GameType type) { gameType = type; type.updatePlayerAbilities(abilities); }
    @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    public boolean isCreative() { return gameType == GameType.CREATIVE; }

    /** Operator level 0-4. */
    public int getPermissionLevel() { return permissionLevel; }
    /**
     * The level is a plain field here, while the host's server player reads it from the server's
     * operator list.
     */
    public void setPermissionLevel(int level) { permissionLevel = level; }
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public boolean isFallFlying() { return fallFlying; }
    /** Food is not modelled. */
    public void causeFoodExhaustion(float amount) { }

    /**
     * Invulnerability blocks every source here, while in the host some sources bypass it and game
     * rules can also block fall, fire, drowning or freezing damage.
     */
    @Override protected boolean isInvulnerableTo(DamageSource source) { return abilities.invulnerable; }
    /** Players stay in the level when they die (until they respawn). */
    @Override protected void onDied() {}

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
