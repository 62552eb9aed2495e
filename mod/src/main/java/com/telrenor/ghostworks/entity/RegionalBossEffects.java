/*
 * Spawns server-side particles for the wind-up and impact of boss actions, driven on each call by
 * the boss's current action number and its remaining action ticks. jackal and guardian work out
 * the ticks elapsed since the action began and the ticks relative to the contact tick. From those
 * they emit one pattern before contact and another in a short window after it. ring, point and
 * beam are the shared drawing helpers.
 */
package com.telrenor.ghostworks.entity;

import net.minecraft.world.phys.Vec3;

/** Shared particle choreography for the regional bosses. */
final class RegionalBossEffects {
    private RegionalBossEffects(){}

    static void ring(net.minecraft.server.level.ServerLevel level, Vec3 center, net.minecraft.core.particles.ParticleOptions particle, double radius, int points){
        // Spaces the points evenly on a flat circle; 24 points puts one every 15 degrees.
        for(int i=0;i<points;i++){
            double a=i*Math.PI*2/points; point(level,particle,center.add(Math.cos(a)*radius,0,Math.sin(a)*radius));
        }
    }

    private static void point(net.minecraft.server.level.ServerLevel level, net.minecraft.core.particles.ParticleOptions particle, Vec3 point){
        // Sends one particle with a tiny spread and zero speed, so it stays where it is placed.
        level.sendParticles(particle,point.x,point.y,point.z,1,0.015,0.015,0.015,0.0);
    }

    static void jackal(net.minecraft.server.level.ServerLevel level, DuneJackalEntity boss){
        // frame counts ticks since the action began: a duration of 40 with 30 ticks left gives 10,
        // and with a contact of 20, after is -10. after stays negative until the contact tick.
        int frame=boss.actionDuration()-boss.actionTicks(), contact=boss.actionContact(), after=frame-contact;
        Vec3 floor=boss.position().add(0,0.12,0);
        // Before contact, the tell repeats on every fifth tick.
        if(frame<contact&&frame%5==0){
            if(boss.action()==3){
                Vec3 mark=boss.soulMark();
                if(mark!=null) ring(level,mark.add(0,0.15,0),net.minecraft.core.particles.ParticleTypes.SOUL,3.0,24);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,boss.getX(),boss.getY()+2.3,boss.getZ(),5,0.4,0.3,0.4,0.01);
            } else if(boss.action()==1){
                Vec3 look=boss.getLookAngle().multiply(1,0,1).normalize();
                point(level,net.minecraft.core.particles.ParticleTypes.FLAME,boss.position().add(look.scale(1.2)).add(0,2.5,0));
            } else {
                // The look vector is flattened to the horizontal and normalised, so the five ash
                // points lie 1 to 5 blocks ahead along the floor.
                Vec3 look=boss.getLookAngle().multiply(1,0,1).normalize();
                for(int i=1;i<=5;i++) point(level,net.minecraft.core.particles.ParticleTypes.ASH,floor.add(look.scale(i)));
            }
        }
        // After contact, effects fire on even ticks 0 through 8, which is five bursts.
        if(after>=0&&after<=8&&after%2==0){
            if(boss.action()==3){
                Vec3 mark=boss.soulMark();
                if(mark!=null) ring(level,mark.add(0,0.15,0),net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,3.0,28);
            } else if(boss.action()==1&&after==0){
                // A single flame arc of 29 points spans 3 radians centred on the boss's facing, at
                // radius 4.5, with height rising and falling around 0.9.
                Vec3 look=boss.getLookAngle(); double yaw=Math.atan2(look.z,look.x);
                for(int i=0;i<=28;i++){
                    double a=yaw-1.5+i*3.0/28.0;
                    point(level,net.minecraft.core.particles.ParticleTypes.FLAME,boss.position().add(Math.cos(a)*4.5,0.9+Math.sin(i*.12)*.45,Math.sin(a)*4.5));
                }
            } else if(boss.action()==2) level.sendParticles(net.minecraft.core.particles.ParticleTypes.ASH,boss.getX(),boss.getY()+.15,boss.getZ(),8,.35,.1,.35,.03);
        }
    }

    static void guardian(net.minecraft.server.level.ServerLevel level, AbyssalGuardianEntity boss){
        int frame=boss.actionDuration()-boss.actionTicks(), contact=boss.actionContact(), after=frame-contact;
        Vec3 floor=boss.position().add(0,0.12,0);
        if(boss.action()==2){
            if(frame<contact&&frame%6==0) ring(level,floor,net.minecraft.core.particles.ParticleTypes.NAUTILUS,7.0,20);
            // The splash ring grows by 0.75 per tick, from radius 0.75 at contact to 12.75 sixteen
            // ticks later.
            if(after>=0&&after<=16&&after%2==0) ring(level,floor,net.minecraft.core.particles.ParticleTypes.SPLASH,.75+after*.75,36);
        }
        if(boss.action()==3&&frame<contact&&frame%5==0) ring(level,boss.position().add(0,1.4,0),net.minecraft.core.particles.ParticleTypes.NAUTILUS,1.5,10);
    }

    static void beam(net.minecraft.server.level.ServerLevel level, Vec3 start, Vec3 end){
        // Uses five steps per block, capped at 100: a 10-block beam gives 50 steps and 51 points.
        // Math.max guards the division when start equals end, which leaves a single point at
        // start.
        Vec3 ray=end.subtract(start); int steps=Math.min(100,(int)(ray.length()*5));
        for(int i=0;i<=steps;i++){
            Vec3 p=start.add(ray.scale((double)i/Math.max(1,steps)));
            point(level,net.minecraft.core.particles.ParticleTypes.END_ROD,p);
            if(i%3==0) point(level,net.minecraft.core.particles.ParticleTypes.NAUTILUS,p.add(.08,0,.08));
        }
    }
}
